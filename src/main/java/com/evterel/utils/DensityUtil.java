/*
 * Converts dp to pixels using the screen density.
 */
package com.evterel.utils;

import android.content.Context;

/**
 * 单位换算
 */
public class DensityUtil {

	/** dip 转 px（四舍五入） */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10.3dp at density 1.5 is 15.45, plus 0.5
		// is 15.95, giving 15.
		return (int) (dpValue * scale + 0.5f);
	}
}
