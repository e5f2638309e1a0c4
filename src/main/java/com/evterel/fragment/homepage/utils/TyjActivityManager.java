/*
 * Holds activities in a static map keyed by name until removeAllActivity clears it.
 */
package com.evterel.fragment.homepage.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 鉴定支付和钱包页面的登记表（与 me.myalbums.utils.TyjActivityManager 分开，
 * removeAllActivity 只关闭这里登记的页面）
 */
public class TyjActivityManager {

	public static Map<String, Activity> activitys = new HashMap<String, Activity>();

	public static void addActivity(Activity activity, String name) {
		// Reusing a name replaces the earlier activity without finishing it, so removeAllActivity
		// no longer closes that one.
		activitys.put(name, activity);
	}

	public static Activity getActivity(String name) {
		return activitys.get(name);
	}

	/**
	 * 关闭所有登记的页面并清空登记表
	 */
	public static void removeAllActivity() {
		for (Activity activity : activitys.values()) {
			activity.finish();
		}
		activitys.clear();
	}
}
