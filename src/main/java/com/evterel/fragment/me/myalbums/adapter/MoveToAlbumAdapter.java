/*
 * Flat list adapter for picking works to move into an album. A row tap flips the work's isSelected
 * flag and adds or removes its worksId in choosemap. It then redraws the list and passes the map
 * to the listener, if one is set.
 */
package com.evterel.fragment.me.myalbums.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.fragment.me.myalbums.entity.LibraryWorkEntity2;
import com.evterel.fragment.me.myalbums.utils.ChooseListener;
import com.example.tyjcustom.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 选择要移入的签章作品：点击一行选中或取消，选中的worksId(键值相同)通过ChooseListener回传
 */
public class MoveToAlbumAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<LibraryWorkEntity2.Data.Work> list;
	/**
	 * Holds only ids toggled on through this adapter, in tap order.
	 */
	private Map<String, String> choosemap = new LinkedHashMap<String, String>();
	private ChooseListener listener;

	public MoveToAlbumAdapter(Activity context, ArrayList<LibraryWorkEntity2.Data.Work> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnClickListener(ChooseListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_me_movetoalbum, null);
		}
		final LibraryWorkEntity2.Data.Work work = list.get(position);
		GroupPicturesAdapter.showPicture(context, work.viewPicture, (ImageView) convertView.findViewById(R.id.iv_pic));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(work.worksName);
		// INVISIBLE rather than GONE keeps the row the same size whether or not it is picked.
		convertView.findViewById(R.id.iv_check).setVisibility(work.isSelected ? View.VISIBLE : View.INVISIBLE);
		// Set on every bind, so a recycled row toggles the work now at its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				work.isSelected = !work.isSelected;
				if (work.isSelected) {
					choosemap.put(work.worksId, work.worksId);
				} else {
					choosemap.remove(work.worksId);
				}
				notifyDataSetChanged();
				if (listener != null) {
					listener.ChooseIds(choosemap);
				}
			}
		});
		return convertView;
	}
}
