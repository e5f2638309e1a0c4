/*
 * Formats in the device's default time zone, so the same millis can give different days in
 * different zones.
 */
package com.evterel.fragment.homepage.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

	/** 毫秒时间的日期：yyyy-MM-dd */
	public static String getDay(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
