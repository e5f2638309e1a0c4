/*
 * Posts a behaviour string to the server when a network is available, ignoring the reply and any
 * error.
 */
package com.evterel.utils;

import android.app.Activity;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 记录用户的操作（如“进入个人主页”）
 */
public class UserDoUtil {

	public static void sendBehavior(Activity activity, String behavior) {
		// Without a network the event is dropped, not queued.
		if (!InsertStartAndEndUtils.isNetworkAvailable(activity)) {
			return;
		}
		OkHttpUtils.post().url(URLTOServer.saveBehaviorRecord)
				.addParams("behavior", behavior)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResponse(String response) {
					}
				});
	}
}
