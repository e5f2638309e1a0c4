/*
 * Unit tests for the ID-number helpers that need no Android runtime. The validator is tried on
 * 18-digit numbers with right and wrong check digits, a lowercase x, an unknown province, a
 * nonexistent date, a wrong length and null. It is also tried on converting and validating
 * 15-digit numbers. The extractor is checked for province, birth year and date, gender and age,
 * and for empty fields when the number fails validation.
 */
package com.evterel.fragment.me.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IdcardTest {

	@Test
	public void validatesCheckDigitProvinceDateAndOldForm() {
		IdcardValidator v = new IdcardValidator();
		assertTrue(v.isValidatedAllIdcard("11010519491231002X"));
		// A lowercase x as the check character is accepted just like an uppercase X.
		assertTrue(v.isValidatedAllIdcard("11010519491231002x"));
		assertTrue(v.isValidatedAllIdcard("440301199003073017"));
		// 校验码错误
		assertFalse(v.isValidatedAllIdcard("110105194912310021"));
		// Changing only the last digit of a valid number is enough to fail the check-digit test.
		assertFalse(v.isValidatedAllIdcard("440301199003073018"));
		// 省份代码不存在
		assertFalse(v.isValidatedAllIdcard("99010519491231002X"));
		// 日期不存在（2 月 30 日）
		assertFalse(v.isValidatedAllIdcard("110105194902300021"));
		// 位数与字符
		assertFalse(v.isValidatedAllIdcard("1101051949123100"));
		assertFalse(v.isValidatedAllIdcard(null));
		// 15 位旧号转成 18 位：出生年补 19，末位补校验码
		assertEquals("110105198001010016", v.convertIdcarBy15bit("110105800101001"));
		// A 15-digit number is accepted directly, while one with an unknown province code is
		// rejected.
		assertTrue(v.isValidatedAllIdcard("110105800101001"));
		assertFalse(v.isValidatedAllIdcard("990105800101001"));
	}

	@Test
	public void extractsProvinceBirthGenderAndAge() throws Exception {
		IdcardInfoExtractor female = new IdcardInfoExtractor("11010519491231002X");
		assertEquals("北京", female.getProvince());
		assertEquals(1949, female.getYear());
		assertEquals("女", female.getGender());
		assertEquals("1949-12-31", new SimpleDateFormat("yyyy-MM-dd").format(female.getBirthday()));
		Calendar now = Calendar.getInstance();
		int expected = now.get(Calendar.YEAR) - 1949 - 1; // 12 月 31 日的生日在当年最后一天才满
		// For a current year Y the expectation rises to Y - 1949 only on the last day of the year,
		// so the test holds on every day it runs.
		if (now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) == 31) {
			expected++;
		}
		// getAge returns an Integer, so the expectation is boxed to compare equal objects.
		assertEquals(Integer.valueOf(expected), female.getAge());

		IdcardInfoExtractor male = new IdcardInfoExtractor("440301199003073017");
		assertEquals("广东", male.getProvince());
		assertEquals("男", male.getGender());

		IdcardInfoExtractor old = new IdcardInfoExtractor("110105800101001");
		assertEquals(1980, old.getYear());
		// A 15-digit number is read with the 19 prefix, giving 1980 for its year digits 80.
		assertEquals("男", old.getGender());

		IdcardInfoExtractor invalid = new IdcardInfoExtractor("110105194912310021");
		// A number failing its check digit yields null province and age and year 0, not values
		// read from its digits.
		assertNull(invalid.getProvince());
		assertNull(invalid.getAge());
		assertEquals(0, invalid.getYear());
	}
}
