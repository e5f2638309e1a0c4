/*
 * A focusable drop-down PopupWindow that lists ActionItem titles in a ListView. Items are added
 * with addAction or all removed with cleanAction, and each call refreshes the inner adapter at
 * once. A tap first dismisses the popup, then passes the item and its index, in insertion order,
 * to the listener if one is set.
 */
package com.evterel.fragment.me.worksset.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.tyjcustom.R;

import java.util.ArrayList;

/**
 * 标题栏右上角的菜单弹窗，点击某项后关闭并回调该项及其位置（按 addAction 的顺序）
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;
	private BaseAdapter mAdapter;

	public TitlePopup(Context context, int width, int height) {
		// The final true makes the window focusable; together with setOutsideTouchable, this lets
		// a touch outside the popup close it.
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height, true);
		this.mContext = context;
		setOutsideTouchable(true);
		// Color 0 is fully transparent, so only the inflated list layout is visible.
		setBackgroundDrawable(new ColorDrawable(0));
		ListView list = (ListView) getContentView().findViewById(R.id.title_list);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflating with the parent and false keeps the row's layout params without
					// attaching it to the list twice.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_title_popup, parent, false);
				}
				((TextView) convertView.findViewById(R.id.txt_title)).setText(mActionItems.get(position).mTitle);
				return convertView;
			}
		};
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing comes before the callback, so the listener may open another screen or
				// popup without this one still showing.
				dismiss();
				if (mItemOnClickListener != null) {
					// The position indexes mActionItems directly, so it matches the order in which
					// addAction was called.
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	public void addAction(ActionItem action) {
		// Null items are ignored rather than added, so getView never reads a null title.
		if (action != null) {
			mActionItems.add(action);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void cleanAction() {
		mActionItems.clear();
		mAdapter.notifyDataSetChanged();
	}

	/** 显示在锚点视图下方 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.mItemOnClickListener = listener;
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
