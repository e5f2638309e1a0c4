/*
 * Validates an ID number with IdcardValidator and, if it is valid, reads the province, birth date,
 * gender and age from it; 15-digit numbers are first widened to 18.
 */
package com.evterel.fragment.me.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 从身份证号中取出省份、出生日期、性别与年龄；号码无效时各项为空（年份为 0）。
 */
public class IdcardInfoExtractor {
	private String province;
	private int year;
	private int month;
	private int day;
	private String gender;
	private Date birthday;
	private Integer age;

	public IdcardInfoExtractor(String idcard) throws ParseException {
		IdcardValidator validator = new IdcardValidator();
		if (!validator.isValidatedAllIdcard(idcard)) {
			// An invalid number leaves every field at its default: null strings and dates, year 0
			// and a null age.
			return;
		}
		idcard = idcard.trim();
		if (idcard.length() == 15) {
			idcard = validator.convertIdcarBy15bit(idcard);
		}
		province = IdcardValidator.PROVINCES.get(idcard.substring(0, 2));
		String birth = idcard.substring(6, 14);
		birthday = new SimpleDateFormat("yyyyMMdd").parse(birth);
		year = Integer.parseInt(birth.substring(0, 4));
		month = Integer.parseInt(birth.substring(4, 6));
		day = Integer.parseInt(birth.substring(6, 8));
		// 第 17 位（顺序码末位）奇数为男，偶数为女
		gender = (idcard.charAt(16) - '0') % 2 == 1 ? "男" : "女";
		Calendar now = Calendar.getInstance();
		int years = now.get(Calendar.YEAR) - year;
		// Calendar months count from 0, so 1 is added to compare with the ID's 1-based month.
		int nowMonth = now.get(Calendar.MONTH) + 1;
		// If this year's birthday is still ahead, one year is taken off, e.g. a birthday on month
		// 8, day 15 checked on month 8, day 14.
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			years--;
		}
		age = years;
	}

	public String getProvince() {
		return province;
	}

	public int getYear() {
		return year;
	}

	public String getGender() {
		return gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public Integer getAge() {
		return age;
	}
}
