/*
 * Formats millisecond timestamps into text for group keys and labels; each public method passes
 * its own pattern to one helper.
 */
package com.evterel.fragment.me.myalbums.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把服务器返回的毫秒时间格式化成各页面显示和分组用的文字
 */
public class MyWorkTimeUtils {

	/** 账单明细是否显示名称："a" 显示（QueryAcctRecordActivity），"b" 不显示（BalancePayActivity） */
	public static String hav = "a";

	/** 作品按天分组：yyyy-MM-dd */
	public static String GetTime(long time) {
		// Two times on the same local day give the same key, so their works fall into one group.
		return format("yyyy-MM-dd", time);
	}

	/** 作品年份：yyyy */
	public static String GetTimeYear(long time) {
		return format("yyyy", time);
	}

	/** 买家账单按月分组：yyyy年MM月 */
	public static String GetTimeBill(long time) {
		return format("yyyy年MM月", time);
	}

	/** 卖家账单按月分组：MM/yyyy */
	public static String GetTimeBillxie(long time) {
		return format("MM/yyyy", time);
	}

	/** 账单的月日：MM-dd */
	public static String GetTimeBillNum(long time) {
		return format("MM-dd", time);
	}

	/** 账单的时分：HH:mm */
	public static String GetTimeForUserDoSF(long time) {
		return format("HH:mm", time);
	}

	/** 买家账单列表中的时间：MM-dd HH:mm */
	public static String GetTimeBillListTime(long time) {
		return format("MM-dd HH:mm", time);
	}

	/** 邀请日期：yyyy-MM-dd */
	public static String GetTimeBillTime(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** 不带秒的时间：yyyy-MM-dd HH:mm */
	public static String GetTimeNoseconds(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	private static String format(String pattern, long time) {
		// Builds a new SimpleDateFormat on each call, since that class is not thread-safe. It uses
		// the device's default time zone and locale, so one timestamp can fall on a different day
		// on another device.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
