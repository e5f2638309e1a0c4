/*
 * Shows collection items that could not be reserved when an order was submitted, each with an
 * image, name and state text. getView reuses rows through a Holder stored as the view tag and maps
 * each item's collState through stateText. Images load through Universal Image Loader with memory
 * and disk caching, and a placeholder shows while loading and on failure.
 */
package com.evterel.fragment.shoppingmall.activity.buy.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.shoppingmall.activity.buy.bean.CollectionBean;

import java.util.List;

/**
 * 提交订单时已被抢空的藏品列表
 */
public class AlreadySaleAdapter extends BaseAdapter {

	private final Activity context;
	private final List<CollectionBean> list;

	public AlreadySaleAdapter(Activity context, List<CollectionBean> list) {
		this.context = context;
		this.list = list;
	}

	/** 藏品状态：2 已预定，3 已出售，4 已下架，其余按已抢空显示 */
	public static String stateText(String state) {
		if ("2".equals(state)) {
			return "已被预定";
		} else if ("3".equals(state)) {
			return "已售出";
		} else if ("4".equals(state)) {
			return "已下架";
		}
		return "已抢空";
	}

	@Override
	public int getCount() {
		// A null list is treated as empty rather than throwing.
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
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_already_sale, null);
			holder = new Holder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			// The holder is stored on the view, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CollectionBean bean = list.get(position);
		holder.tv_name.setText(bean.getCollectionName());
		holder.tv_state.setText(stateText(bean.getCollState()));
		// RGB_565 stores two bytes per pixel, half of ARGB_8888, and drops transparency.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj)
				.showImageOnFail(R.drawable.load_new_tyj).build();
		ImageLoader.getInstance().displayImage(bean.getCollectionImg(), holder.iv_img, options);
		return convertView;
	}

	private static class Holder {
		ImageView iv_img;
		TextView tv_name;
		TextView tv_state;
	}
}
