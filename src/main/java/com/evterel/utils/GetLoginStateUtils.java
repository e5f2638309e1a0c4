/*
 * Reads the stored login_state string from the app's private data preferences file, returning null
 * if nothing was saved.
 */
package com.evterel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class GetLoginStateUtils {

	public static String getLoginState(Context context)
	{
		Log.d("999999999","getLoginState: "+context);
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		return sp.getString("login_state", null);
	}
}
