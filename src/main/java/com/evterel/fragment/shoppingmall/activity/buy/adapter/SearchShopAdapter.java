/*
 * Shows each search-history string as one row of item_search_history, reusing convertView and
 * rewriting its text on every call. getCount treats a null list as empty. The list is kept by
 * reference, so the owner's changes appear after notifyDataSetChanged.
 */
package com.evterel.fragment.shoppingmall.activity.buy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tyjcustom.R;

import java.util.List;

/**
 * 商城搜索历史列表
 */
public class SearchShopAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> list;

	public SearchShopAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			convertView = View.inflate(context, R.layout.item_search_history, null);
		}
		TextView tv_history = (TextView) convertView.findViewById(R.id.tv_history);
		tv_history.setText(list.get(position));
		return convertView;
	}
}
