/*
 * Base list adapter in which each row is one group: the key becomes the heading and the group's
 * items fill a grid inside the row. Rows follow the LinkedHashMap's insertion order. A subclass
 * supplies the thumbnail URL and may override the check-mark, choose-all and grid-click hooks. By
 * default these hide the mark and the button and leave clicks unhandled.
 */
package com.evterel.fragment.me.myalbums.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evterel.fragment.find.utils.MyGridView;
import com.example.tyjcustom.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 按日期(或年份)分组显示作品：每组一行标题加一个作品网格；缩略图、选中标记、全选按钮和点击由子类决定
 */
public abstract class GroupPicturesAdapter<T> extends BaseAdapter {
	final Activity context;
	private final LinkedHashMap<String, ArrayList<T>> map;

	GroupPicturesAdapter(Activity context, LinkedHashMap<String, ArrayList<T>> map) {
		this.context = context;
		this.map = map;
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Copies the keys into a new list on every call; the result is the group key, not its
		// items.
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
		final String key = (String) getItem(position);
		// Read from the map on every bind, so the owner's changes to a group show on the next
		// redraw.
		final ArrayList<T> items = map.get(key);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(key);
		bindChooseAll((TextView) convertView.findViewById(R.id.tv_chooseall), key, items);
		MyGridView gridView = (MyGridView) convertView.findViewById(R.id.gv_pictures);
		// A new grid adapter is set on every bind, because a recycled row may have shown another
		// group.
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int i) {
				return items.get(i);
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
				showPicture(context, picture(items.get(i)), (ImageView) view.findViewById(R.id.iv_pic));
				view.findViewById(R.id.iv_check).setVisibility(isChecked(items.get(i)) ? View.VISIBLE : View.GONE);
				return view;
			}
		});
		// The default hook returns null, which clears any listener left on a recycled row.
		gridView.setOnItemClickListener(clickListener(key, items));
		return convertView;
	}

	/** 作品缩略图的原图地址 */
	abstract String picture(T item);

	/** 是否显示选中标记，默认不显示 */
	boolean isChecked(T item) {
		return false;
	}

	/** 整组全选，默认隐藏 */
	void bindChooseAll(TextView tv_chooseall, String key, ArrayList<T> items) {
		tv_chooseall.setVisibility(View.GONE);
	}

	/** 点击作品，默认不处理 */
	AdapterView.OnItemClickListener clickListener(String key, ArrayList<T> items) {
		return null;
	}

	/** 加载作品缩略图 */
	static void showPicture(Context context, String url, ImageView iv) {
		if (url != null && !"".equals(url)) {
			// Replaces orgImg with samAbbrImg in the URL before loading; a failed load also shows
			// the placeholder.
			Glide.with(context).load(url.replace("orgImg", "samAbbrImg")).error(R.drawable.load_new_tyj).into(iv);
		} else {
			iv.setImageResource(R.drawable.load_new_tyj);
		}
	}
}
