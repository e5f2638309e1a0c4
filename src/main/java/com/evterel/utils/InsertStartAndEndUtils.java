/*
 * Sends a fire-and-forget start or exit event to the server, skipping it when offline; replies and
 * errors are ignored.
 */
package com.evterel.utils;

import android.app.Activity;
import android.content.Context;

import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 记录应用的启动和退出
 */
public class InsertStartAndEndUtils {

	/**
	 * @param type "1" 启动（或回到前台），"2" 退出（或转入后台）
	 */
	public static void sendRecord(Activity activity, String type) {
		// Without a network the event is dropped, not queued.
		if (!isNetworkAvailable(activity)) {
			return;
		}
		OkHttpUtils.post().url(URLTOServer.SendAppStart)
				.addParams("type", type)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResponse(String response) {
					}
				});
	}

	/**
	 * Also used by UserDoUtil for the same offline check.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return CheckNetConnect.isNetworkAvailable(context);
	}
}
