/*
 * Accepts only strings fully matching the MOBILE pattern; null gives false.
 */
package com.evterel.utils;

import java.util.regex.Pattern;

/**
 * 手机号码校验
 */
public class IsPhoneNumUtils {

	// 11 位，1 开头，第二位 3-9
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNO(String mobiles) {
		// matches() needs the whole string, so "13000000000" passes while a "+86" prefix or spaces
		// fail.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
