/*
 * A separate type with the shop banner's behaviour unchanged: images only, titles left empty,
 * constructors passing straight through.
 */
package com.evterel.fragment.shoppingmall.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 发现页推荐艺术家轮播图：只显示图片，不显示标题
 */
public class SimplePeopleImageBanner extends SimpleImageShopBanner {

	public SimplePeopleImageBanner(Context context) {
		super(context);
	}

	public SimplePeopleImageBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
