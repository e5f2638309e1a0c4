/*
 * Logs in again with stored credentials and reruns a request only if the server answers with state
 * "success"; RetryCallback is also used by SellerSession.
 */
package com.evterel.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 登录过期(noLogin)时用保存的账号重新登录，成功后重做原来的请求(retry)；失败时不提示
 */
public class ReLoginUtils {

	public static void reLogin(String userPhone, String password, Runnable retry) {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password)
				.build().execute(new RetryCallback(retry));
	}

	/** 返回的state为success时执行retry，其余情况不处理 */
	public static class RetryCallback extends StringCallback {
		private final Runnable retry;

		public RetryCallback(Runnable retry) {
			this.retry = retry;
		}

		@Override
		public void onError(Call call, Exception e) {
		}

		@Override
		public void onResponse(String response) {
			try {
				// A body that is not JSON or lacks state throws JSONException and skips retry; any
				// state other than "success" skips it too.
				if ("success".equals(new JSONObject(response).getString("state"))) {
					retry.run();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
