/*
 * Checks ID card numbers. An 18-digit number must be 17 digits plus a digit or X, start with a
 * known province code, hold a real past birth date from 1900 on, and end in the MOD 11-2 check
 * character. A 15-digit number is first widened to 18 digits and then checked the same way.
 */
package com.evterel.fragment.me.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 身份证号校验：18 位（ISO 7064 MOD 11-2 校验码）与 15 位旧号（转成 18 位后校验），
 * 含省份代码与出生日期检查。
 */
public class IdcardValidator {

	/** 省、直辖市、自治区代码 */
	static final Map<String, String> PROVINCES = new HashMap<String, String>();

	static {
		String[][] codes = {{"11", "北京"}, {"12", "天津"}, {"13", "河北"}, {"14", "山西"}, {"15", "内蒙古"},
				{"21", "辽宁"}, {"22", "吉林"}, {"23", "黑龙江"}, {"31", "上海"}, {"32", "江苏"}, {"33", "浙江"},
				{"34", "安徽"}, {"35", "福建"}, {"36", "江西"}, {"37", "山东"}, {"41", "河南"}, {"42", "湖北"},
				{"43", "湖南"}, {"44", "广东"}, {"45", "广西"}, {"46", "海南"}, {"50", "重庆"}, {"51", "四川"},
				{"52", "贵州"}, {"53", "云南"}, {"54", "西藏"}, {"61", "陕西"}, {"62", "甘肃"}, {"63", "青海"},
				{"64", "宁夏"}, {"65", "新疆"}, {"71", "台湾"}, {"81", "香港"}, {"82", "澳门"}, {"91", "国外"}};
		for (String[] c : codes) {
			PROVINCES.put(c[0], c[1]);
		}
	}

	/** 前 17 位的加权因子 */
	private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/** 加权和除以 11 的余数对应的校验码 */
	private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/**
	 * 校验 15 位或 18 位身份证号
	 */
	public boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		idcard = idcard.trim();
		if (idcard.length() == 15) {
			// A 15-character input that is not all digits converts to null, which the 18-digit
			// check rejects.
			idcard = convertIdcarBy15bit(idcard);
		}
		return isValidate18Idcard(idcard);
	}

	/**
	 * 校验 18 位身份证号：数字、省份、出生日期与校验码
	 */
	public boolean isValidate18Idcard(String idcard) {
		if (idcard == null || !idcard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		if (!PROVINCES.containsKey(idcard.substring(0, 2))) {
			return false;
		}
		if (!isValidDate(idcard.substring(6, 14))) {
			return false;
		}
		// Upper-casing lets a lowercase x pass as the check character.
		return Character.toUpperCase(idcard.charAt(17)) == checkCode(idcard.substring(0, 17));
	}

	/**
	 * 15 位身份证号转成 18 位（出生年份补 19，末位补校验码）；不是 15 位数字时返回 null
	 */
	public String convertIdcarBy15bit(String idcard) {
		if (idcard == null || !idcard.matches("\\d{15}")) {
			return null;
		}
		// The two-digit birth year is taken as 19xx, so "19" is inserted after the six-digit
		// region code.
		String id17 = idcard.substring(0, 6) + "19" + idcard.substring(6);
		return id17 + checkCode(id17);
	}

	/** 前 17 位的校验码（ISO 7064 MOD 11-2） */
	static char checkCode(String id17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id17.charAt(i) - '0') * POWER[i];
		}
		// Example: a weighted sum of 212 leaves 212 % 11 = 3, so the check character is
		// CHECK_CODES[3], which is 9.
		return CHECK_CODES[sum % 11];
	}

	private static boolean isValidDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects month 13 or day 32 instead of rolling them into the next
		// month.
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			return !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
		} catch (ParseException e) {
			return false;
		}
	}
}
