/*
 * Converts dip values to pixels with the display density.
 */
package com.evterel.fragment.shoppingmall.orders.utils;

import android.content.Context;

/**
 * 单位换算
 */
public class DisplayUtil {

	/** dip 转 px（四舍五入） */
	public static int dipToPix(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}
}
