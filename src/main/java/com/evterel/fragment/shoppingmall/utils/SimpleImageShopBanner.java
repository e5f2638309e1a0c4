/*
 * Same image banner as SimpleImageBanner, but with the title text always blank.
 */
package com.evterel.fragment.shoppingmall.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 商城首页轮播图：只显示图片，不显示标题
 */
public class SimpleImageShopBanner extends SimpleImageBanner {

	public SimpleImageShopBanner(Context context) {
		super(context);
	}

	public SimpleImageShopBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onTitleSlect(TextView tv, int position) {
		// Blank text on every page change, whatever the item's title holds.
		tv.setText("");
	}
}
