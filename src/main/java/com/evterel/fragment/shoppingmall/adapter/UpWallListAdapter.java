/*
 * Adapts a list of picture-and-title items to a horizontal list view. The row layout is inflated
 * once and its views are cached in a ViewHolder tag. Each item's image comes from a drawable
 * resource id.
 */
package com.evterel.fragment.shoppingmall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.fragment.shoppingmall.entity.HoritainalListItem;

import java.util.ArrayList;

/**
 * 商品关联场景的横向列表适配器：每项一张图片和一个标题
 */
public class UpWallListAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<HoritainalListItem> mList;

	public UpWallListAdapter(Activity activity, ArrayList<HoritainalListItem> list) {
		this.mActivity = activity;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly and are reached
		// only when the count is above zero.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent only when no recycled row is available.
			convertView = View.inflate(mActivity, R.layout.item_horizontal_type, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_type_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_type_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HoritainalListItem item = mList.get(position);
		// imgRes is a resource id, loaded synchronously on each bind.
		holder.iv_pic.setImageResource(item.imgRes);
		holder.tv_title.setText(item.title);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_pic;
		TextView tv_title;
	}
}
