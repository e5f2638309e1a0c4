/*
 * Plain ViewPager subclass that adds no behaviour; its two constructors let it be created in code
 * or inflated from a layout.
 */
package com.evterel.fragment.find.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 发现页顶部轮播用的ViewPager
 */
public class FindTopViewPager extends ViewPager {

	public FindTopViewPager(Context context) {
		super(context);
	}

	public FindTopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
