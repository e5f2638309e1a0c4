/*
 * A single-choice ListView used as a picker. Tapping a row goes through setCurrentItem, which
 * checks the row and scrolls to it; when the index has changed, it tells every registered listener
 * the old and new index. setViewAdapter resets the current index to 0 and checks the first row
 * without notifying anyone.
 */
package com.evterel.fragment.me.data.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择列表：显示 visibleItems 行，点中的一行为当前项（高亮），变化时通知 OnWheelChangedListener
 */
public class WheelView extends ListView {
	/**
	 * Assumed row height; setVisibleItems multiplies it by the density, so 5 items at density 2.0
	 * give a minimum height of 400 px.
	 */
	private static final int ITEM_HEIGHT_DP = 40;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setCurrentItem(position);
			}
		});
	}

	public void setViewAdapter(ListAdapter adapter) {
		setAdapter(adapter);
		// Reset silently; listeners are not told about this change.
		currentItem = 0;
		if (adapter != null && adapter.getCount() > 0) {
			setItemChecked(0, true);
		}
	}

	public void setVisibleItems(int count) {
		setMinimumHeight((int) (count * ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density));
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter, or an index outside 0..count-1, the call does nothing.
		if (getAdapter() == null || index < 0 || index >= getAdapter().getCount()) {
			return;
		}
		setItemChecked(index, true);
		setSelection(index);
		// Tapping the current row again re-checks it but fires no callback.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
}
