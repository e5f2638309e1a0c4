/*
 * Static name-to-activity registry; registering a name again replaces the earlier activity, and an
 * unknown name returns null.
 */
package com.evterel.fragment.me.myalbums.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面登记表：页面以名字登记，别处可按名字找到并关闭它
 */
public class TyjActivityManager {

	public static Map<String, Activity> activitys = new HashMap<String, Activity>();

	public static void addActivity(Activity activity, String name) {
		activitys.put(name, activity);
	}

	public static Activity getActivity(String name) {
		return activitys.get(name);
	}
}
