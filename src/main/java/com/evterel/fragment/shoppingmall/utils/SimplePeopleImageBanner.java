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
 * 发现页推荐艺术家轮播图：只显示图片，不显示标题
 */
public class SimplePeopleImageBanner extends BaseIndicatorBanner<BannerItem, SimplePeopleImageBanner> {

	public SimplePeopleImageBanner(Context context) {
		super(context);
	}

	public SimplePeopleImageBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View onCreateItemView(int position) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoaderUtils.initBigImageLoader(mContext);
		ImageLoader.getInstance().displayImage(mDatas.get(position).imgUrl, iv, ImageLoaderUtils.getDisplayOptions());
		return iv;
	}

	@Override
	public void onTitleSlect(TextView tv, int position) {
		tv.setText("");
	}
}
