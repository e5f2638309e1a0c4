/*
 * Banner slider showing one centre-cropped image per BannerItem, loaded by URL in the background,
 * with that item's title set in the indicator bar's text view as pages change.
 */
package com.evterel.fragment.shoppingmall.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.fragment.shoppingmall.entity.BannerItem;
import com.evterel.utils.ImageLoaderUtils;
import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页资讯轮播图：图片铺满，底栏显示标题
 */
public class SimpleImageBanner extends BaseIndicatorBanner<BannerItem, SimpleImageBanner> {

	public SimpleImageBanner(Context context) {
		super(context);
	}

	public SimpleImageBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View onCreateItemView(int position) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Makes sure the global image loader is set up before displayImage; it returns at once
		// when already initialised, so calling it for every page is cheap.
		ImageLoaderUtils.initBigImageLoader(mContext);
		// position indexes mDatas; the picture fills in later, showing the default artwork while
		// loading, for an empty URL or on failure.
		ImageLoader.getInstance().displayImage(mDatas.get(position).imgUrl, iv, ImageLoaderUtils.getDisplayOptions());
		return iv;
	}

	@Override
	public void onTitleSlect(TextView tv, int position) {
		tv.setText(mDatas.get(position).title);
	}
}
