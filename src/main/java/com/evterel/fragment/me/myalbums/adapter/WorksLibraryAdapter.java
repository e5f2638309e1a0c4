package com.evterel.fragment.me.myalbums.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.activity.WorksLibraryActivity;
import com.evterel.fragment.me.myalbums.entity.LibraryWorkEntity2;
import com.example.tyjcustom.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 作品库：按日期(或年份)分组显示签章作品，每组一行标题加一个作品网格
 */
public class WorksLibraryAdapter extends BaseAdapter {
	private WorksLibraryActivity context;
	private LinkedHashMap<String, ArrayList<LibraryWorkEntity2.Data.Work>> map;

	public WorksLibraryAdapter(WorksLibraryActivity context, LinkedHashMap<String, ArrayList<LibraryWorkEntity2.Data.Work>> map) {
		this.context = context;
		this.map = map;
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return new ArrayList<String>(map.keySet()).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_me_albumgroup, null);
		}
		String key = (String) getItem(position);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(key);
		convertView.findViewById(R.id.tv_chooseall).setVisibility(View.GONE);
		final ArrayList<LibraryWorkEntity2.Data.Work> works = map.get(key);
		((MyGridView) convertView.findViewById(R.id.gv_pictures)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return works.size();
			}

			@Override
			public Object getItem(int i) {
				return works.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				if (view == null) {
					view = View.inflate(context, R.layout.item_me_albumpicture, null);
				}
				showPicture(context, works.get(i).viewPicture, (ImageView) view.findViewById(R.id.iv_pic));
				view.findViewById(R.id.iv_check).setVisibility(View.GONE);
				return view;
			}
		});
		return convertView;
	}

	/** 加载作品缩略图 */
	static void showPicture(android.content.Context context, String url, ImageView iv) {
		if (url != null && !"".equals(url)) {
			Glide.with(context).load(url.replace("orgImg", "samAbbrImg")).error(R.drawable.load_new_tyj).into(iv);
		} else {
			iv.setImageResource(R.drawable.load_new_tyj);
		}
	}
}
