/*
 * Grid adapter for the avatars of users who liked a post. Each cell inflates
 * art_detail_touxiang_item once and reloads the liker's portrait on every bind, showing a default
 * user icon while loading and on failure. Images are cached in memory and on disk as RGB_565.
 */
package com.evterel.fragment.artcircle.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.bean.ArtCircleDetailIconBean;

import java.util.ArrayList;

/**
 * 动态详情里点赞人的头像
 */
public class TouXiangGridView extends BaseAdapter {

	private final Activity mActivity;
	/**
	 * The caller's list is kept by reference; null gives an empty grid.
	 */
	private final ArrayList<ArtCircleDetailIconBean.Data.Liker> mLiker;
	private final DisplayImageOptions options;

	public TouXiangGridView(Activity activity, int blogId, ArrayList<ArtCircleDetailIconBean.Data.Liker> liker) {
		mActivity = activity;
		mLiker = liker;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.mipmap.icon_uesr_big)
				.showImageOnFail(R.mipmap.icon_uesr_big).build();
	}

	@Override
	public int getCount() {
		return mLiker == null ? 0 : mLiker.size();
	}

	@Override
	public Object getItem(int position) {
		return mLiker.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.art_detail_touxiang_item, null);
		}
		// The view is found again on each bind because the cell keeps no holder.
		ImageView iv_touxiang = (ImageView) convertView.findViewById(R.id.iv_touxiang);
		ImageLoader.getInstance().displayImage(mLiker.get(position).portrait, iv_touxiang, options);
		return convertView;
	}
}
