package com.evterel.utils;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * 输入框的输入限制
 */
public class InputTxtFilter {

	/**
	 * @param type  输入类型，目前只有 1（不限制输入的字符）
	 * @param limit 最多可输入的字符数，超出的部分被截掉
	 */
	public static void inputFilter(Activity activity, EditText editText, int type, int limit) {
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
	}
}
