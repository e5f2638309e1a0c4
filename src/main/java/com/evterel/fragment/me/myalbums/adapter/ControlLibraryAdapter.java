/*
 * Selection adapter for managing works grouped by date or year. Single taps and whole-group taps
 * both go through check(), which keeps each work's isChecked flag and choosemap in step. checkmap
 * belongs to the caller; it records whether a group is fully selected and sets the choose-all
 * label. After every change the rows are redrawn and the listener receives the live choosemap.
 */
package com.evterel.fragment.me.myalbums.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evterel.fragment.me.myalbums.activity.ControlLibraryWorksActivity;
import com.evterel.fragment.me.myalbums.entity.LibraryWorkEntity2;
import com.evterel.fragment.me.myalbums.utils.ChooseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 管理作品：按日期(或年份)分组的作品，可逐个选中或整组全选；选中的作品id(键值相同)存在choosemap中
 */
public class ControlLibraryAdapter extends GroupPicturesAdapter<LibraryWorkEntity2.Data.Work> {
	/** 分组 -> 是否整组全选 */
	private Map<String, Boolean> checkmap;
	/**
	 * Insertion-ordered, so ids come out in the order they were picked; works sharing a worksId
	 * collapse into one entry.
	 */
	public Map<String, String> choosemap = new LinkedHashMap<String, String>();
	private ChooseListener listener;

	public ControlLibraryAdapter(ControlLibraryWorksActivity context, Map<String, Boolean> checkmap,
								 LinkedHashMap<String, ArrayList<LibraryWorkEntity2.Data.Work>> map) {
		super(context, map);
		this.checkmap = checkmap;
	}

	public void setOnClickListener(ChooseListener listener) {
		this.listener = listener;
	}

	/** 选中或取消一个作品 */
	void check(LibraryWorkEntity2.Data.Work work, boolean checked) {
		work.isChecked = checked;
		if (checked) {
			choosemap.put(work.worksId, work.worksId);
		} else {
			choosemap.remove(work.worksId);
		}
	}

	@Override
	String picture(LibraryWorkEntity2.Data.Work item) {
		return item.viewPicture;
	}

	@Override
	boolean isChecked(LibraryWorkEntity2.Data.Work item) {
		return item.isChecked;
	}

	@Override
	void bindChooseAll(TextView tv_chooseall, final String key, final ArrayList<LibraryWorkEntity2.Data.Work> works) {
		tv_chooseall.setVisibility(View.VISIBLE);
		// A group with no entry counts as not fully selected, so it shows 全选.
		tv_chooseall.setText(Boolean.TRUE.equals(checkmap.get(key)) ? "取消全选" : "全选");
		tv_chooseall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the group: for three works with one picked and no flag, all three become
				// picked and the flag turns true.
				boolean all = !Boolean.TRUE.equals(checkmap.get(key));
				checkmap.put(key, all);
				for (LibraryWorkEntity2.Data.Work work : works) {
					check(work, all);
				}
				changed();
			}
		});
	}

	@Override
	AdapterView.OnItemClickListener clickListener(final String key, final ArrayList<LibraryWorkEntity2.Data.Work> works) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				check(works.get(i), !works.get(i).isChecked);
				// Recomputed from every work in the group, so unchecking one work in a full group
				// turns the button back to 全选.
				boolean all = true;
				for (LibraryWorkEntity2.Data.Work work : works) {
					all &= work.isChecked;
				}
				checkmap.put(key, all);
				changed();
			}
		};
	}

	private void changed() {
		// Redraws all groups so check marks and labels match before the listener sees the map.
		notifyDataSetChanged();
		if (listener != null) {
			// Hands over the adapter's own map, not a copy.
			listener.ChooseIds(choosemap);
		}
	}
}
