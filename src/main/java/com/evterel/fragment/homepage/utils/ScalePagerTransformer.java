/*
 * Scales each page down linearly with its distance from centre, never below 0.85.
 */
package com.evterel.fragment.homepage.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 两侧页面缩小、中间页面正常大小的切换效果
 */
public class ScalePagerTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;

	@Override
	public void transformPage(View page, float position) {
		// Position 0.5 gives 1 - 0.5*0.15 = 0.925; pages beyond one width on either side stay at
		// 0.85.
		float scale = position < -1 || position > 1 ? MIN_SCALE
				: Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
