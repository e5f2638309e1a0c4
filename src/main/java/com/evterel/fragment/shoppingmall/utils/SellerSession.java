/*
 * Recovers a seller request that failed for session reasons, then reruns it through the caller's
 * retry.
 */
package com.evterel.fragment.shoppingmall.utils;

import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * 卖家接口返回 noLogin 时重新登录，noSeller 时建立卖家会话，成功后重做原来的请求(retry)
 */
public class SellerSession {

	public static void renew(String state, String userPhone, String password, Runnable retry) {
		// Any state other than "noLogin", such as "noSeller", takes the seller-session branch;
		// state must not be null.
		if (state.equals("noLogin")) {
			ReLoginUtils.reLogin(String.valueOf(userPhone), String.valueOf(password), retry);
		} else {
			// RetryCallback runs retry only when this call's JSON state is "success"; on an error
			// nothing happens.
			OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new ReLoginUtils.RetryCallback(retry));
		}
	}
}
