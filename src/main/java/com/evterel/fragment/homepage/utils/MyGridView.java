/*
 * Adapter that shows each URL in the list as an image cell and recycles cell views.
 */
package com.evterel.fragment.homepage.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evterel.utils.ImageLoaderUtils;
import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 作品详情中其余图片的网格适配器
 */
public class MyGridView extends BaseAdapter {

	private Context context;
	private ArrayList<String> urls;

	public MyGridView(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid asks for no items.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled cell when one is given and inflates only the first time.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_works_grid, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_works_pic);
		String url = urls.get(position);
		// Loads the URL with orgImg replaced by samAbbrImg; a null URL passes through to the
		// loader as null.
		ImageLoader.getInstance().displayImage(url == null ? null : url.replace("orgImg", "samAbbrImg"), iv,
				ImageLoaderUtils.getDisplayOptions());
		return convertView;
	}
}
