/*
 * Names the active connection: not connected, or neither Wi-Fi nor mobile, gives an empty string,
 * Wi-Fi gives "WIFI", and mobile networks are grouped by subtype.
 */
package com.evterel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型
 */
public class NetWorkUtil {

	/**
	 * @return "WIFI"、"2G"、"3G"、"4G"，其他移动网络为其子类型名，没有网络时为 ""
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null with no active network; a null manager is treated the same
		// way.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// Other connection types, such as Ethernet, also give "".
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "";
		}
		// Listed subtype constants map to 2G, 3G or 4G; anything else falls through to the name
		// check below.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G";
			default:
				// 国内的 3G 制式
				String name = info.getSubtypeName();
				if ("TD-SCDMA".equalsIgnoreCase(name) || "WCDMA".equalsIgnoreCase(name)
						|| "CDMA2000".equalsIgnoreCase(name)) {
					return "3G";
				}
				// Unrecognised subtypes pass through the system's own subtype name; a null name
				// becomes "".
				return name == null ? "" : name;
		}
	}
}
