/*
 * Does double arithmetic through BigDecimal values built from Double.toString, so the printed
 * decimal digits are used rather than the binary value. For example, sub(0.3, 0.1) returns 0.2,
 * where 0.3 - 0.1 gives 0.19999999999999998.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import java.math.BigDecimal;

/**
 * 金额的精确运算（double 直接加减乘会有误差，这里用 BigDecimal）
 */
public class Arith {

	/** 减法 v1 - v2 */
	public static double sub(double v1, double v2) {
		return decimal(v1).subtract(decimal(v2)).doubleValue();
	}

	/** 乘法 v1 * v2 */
	public static double mul(double v1, double v2) {
		return decimal(v1).multiply(decimal(v2)).doubleValue();
	}

	/**
	 * 四舍五入到小数点后 scale 位
	 */
	public static double round(double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// HALF_UP rounds ties away from zero; for example, round(2.345, 2) returns 2.35.
		return decimal(v).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 比较大小：v1 大于、等于、小于 v2 时分别返回 1、0、-1
	 */
	public static int compareTo(double v1, double v2) {
		return decimal(v1).compareTo(decimal(v2));
	}

	/** 两数中较小的一个 */
	public double returnMin(double v1, double v2) {
		// When both values compare equal, v1 is returned.
		return compareTo(v1, v2) <= 0 ? v1 : v2;
	}

	/** 取整数部分（添宝按整数计） */
	public int convertsToInt(double v) {
		// intValue drops the fraction toward zero; for example, 3.9 gives 3 and -3.9 gives -3.
		return decimal(v).intValue();
	}

	private static BigDecimal decimal(double v) {
		// NaN or an infinite value makes the BigDecimal constructor throw NumberFormatException.
		return new BigDecimal(Double.toString(v));
	}
}
