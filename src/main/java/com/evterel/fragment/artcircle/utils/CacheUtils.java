/*
 * Writes a boolean setting into the private "config" preferences file. commit() writes
 * synchronously, so the value is stored when the call returns.
 */
package com.evterel.fragment.artcircle.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences "config" 中的设置
 */
public class CacheUtils {

	private static final String SP_NAME = "config";

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}
}
