/*
 * Converts dp to pixels for the current screen.
 */
package com.evterel.fragment.me.myalbums.utils;

import android.content.Context;

/**
 * 单位换算
 */
public class DensityUtils {

	/** dp 转 px（四舍五入） */
	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds: 3dp at density 1.5 gives 4.5 + 0.5, so 5px.
		return (int) (dp * density + 0.5f);
	}
}
