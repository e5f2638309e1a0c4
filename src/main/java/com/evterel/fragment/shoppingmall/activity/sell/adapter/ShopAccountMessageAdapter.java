/*
 * Lists account messages, showing time, type, content, order time and a picture in each row. Rows
 * are reused through a ViewHolder stored as the view's tag. Pictures load by URL through Universal
 * Image Loader's shared instance, which the constructor configures. The list is kept as the same
 * object passed in and is read on every bind.
 */
package com.evterel.fragment.shoppingmall.activity.sell.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.fragment.shoppingmall.activity.sell.bean.ShopAccountMessBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 账户消息列表
 */
public class ShopAccountMessageAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<ShopAccountMessBean> list;
	private DisplayImageOptions options;

	public ShopAccountMessageAdapter(Activity activity, ArrayList<ShopAccountMessBean> list) {
		this.mActivity = activity;
		this.list = list;
		// Configures the shared ImageLoader with defaults before any displayImage call in getView.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
		// Caches in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4 and keeps no
		// alpha channel.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		// The row position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up views only for a new row; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.item_shop_account_message, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_ordertime = (TextView) convertView.findViewById(R.id.tv_ordertime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopAccountMessBean bean = list.get(position);
		holder.tv_time.setText(bean.getTime());
		holder.tv_type.setText(bean.getMessageType());
		holder.tv_content.setText(bean.getMessageContent());
		holder.tv_ordertime.setText(bean.getOrderTime());
		// Runs on every bind, so a recycled row's previous picture is replaced by this item's
		// image.
		ImageLoader.getInstance().displayImage(bean.getMessageImg(), holder.iv_pic, options);
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_type;
		ImageView iv_pic;
		TextView tv_content;
		TextView tv_ordertime;
	}
}
