/*
 * Application subclass that, at start, stores itself as a static instance, sets up the image
 * loader and installs an HTTP client whose cookie jar keeps session cookies in memory for every
 * OkHttpUtils request. It also holds two static activity registries, one keyed by name to finish a
 * single page and one list finished all at once, plus a lazily built map from emoticon text to
 * drawable.
 */
package com.evterel.utils;

import android.app.Activity;
import android.app.Application;

import com.evterel.fragment.artcircle.utils.MsgFaceUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * 应用入口（清单中的 Application）：初始化图片加载和保存登录会话 cookie 的网络客户端，
 * 并记录需要在别处统一关闭的页面。
 */
public class TyjApplication extends Application {

	/**
	 * Set in onCreate; null before that.
	 */
	private static TyjApplication instance;
	/** 按名字登记、可单独关闭的页面 */
	private static Map<String, Activity> destoryMap = new HashMap<String, Activity>();
	/** 登录成功等时候一起关闭的页面 */
	private static List<Activity> destoryList = new ArrayList<Activity>();
	/** 表情文字（如 "[1f60a]"）到表情图片的对应，按 MsgFaceUtils 中的顺序 */
	private Map<String, Integer> faceMap;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoaderUtils.initBigImageLoader(this);
		// 服务器用 cookie 保持登录会话，所有请求共用这个 cookie
		OkHttpUtils.initClient(new OkHttpClient.Builder().cookieJar(new SessionCookieJar()).build());
	}

	public static TyjApplication getInstance() {
		return instance;
	}

	public Map<String, Integer> getFaceMap() {
		// Built on first call from two parallel arrays paired by index; LinkedHashMap keeps their
		// order.
		if (faceMap == null) {
			faceMap = new LinkedHashMap<String, Integer>();
			for (int i = 0; i < MsgFaceUtils.faceImgNames.length; i++) {
				faceMap.put(MsgFaceUtils.faceImgNames[i], MsgFaceUtils.faceImgs[i]);
			}
		}
		return faceMap;
	}

	/**
	 * 按名字登记页面，之后可用 destoryActivity(name) 关闭
	 */
	public static void addDestoryActivity(Activity activity, String activityName) {
		// A second activity under the same name replaces the first, which destoryActivity then no
		// longer finishes.
		destoryMap.put(activityName, activity);
	}

	/**
	 * 关闭以该名字登记的页面
	 */
	public static void destoryActivity(String activityName) {
		// remove both looks up and unregisters, so a second call for the same name does nothing.
		Activity activity = destoryMap.remove(activityName);
		if (activity != null) {
			activity.finish();
		}
	}

	public static void addDestoryActivityList(Activity activity) {
		destoryList.add(activity);
	}

	/**
	 * 关闭列表中的所有页面
	 */
	public static void destoryActivityList() {
		for (Activity activity : destoryList) {
			activity.finish();
		}
		// Cleared after finishing, so the list no longer holds the finished activities.
		destoryList.clear();
	}

	/**
	 * 内存中的 cookie：同名（同域、同路径）的新 cookie 替换旧的，过期的丢掉
	 */
	static class SessionCookieJar implements CookieJar {
		/**
		 * Lives only in memory, so cookies do not survive a process restart.
		 */
		private final List<Cookie> cookies = new ArrayList<Cookie>();

		@Override
		public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
			for (Cookie cookie : newCookies) {
				// Drops any stored cookie with the same name, domain and path before adding the
				// new one.
				Iterator<Cookie> it = cookies.iterator();
				while (it.hasNext()) {
					Cookie old = it.next();
					if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
							&& old.path().equals(cookie.path())) {
						it.remove();
					}
				}
				// An already expired cookie is not added, so a server can delete a cookie by
				// resending it expired.
				if (cookie.expiresAt() > System.currentTimeMillis()) {
					cookies.add(cookie);
				}
			}
		}

		@Override
		public synchronized List<Cookie> loadForRequest(HttpUrl url) {
			List<Cookie> result = new ArrayList<Cookie>();
			Iterator<Cookie> it = cookies.iterator();
			while (it.hasNext()) {
				Cookie cookie = it.next();
				// Expired cookies are purged lazily here; of the rest, only those whose domain,
				// path and secure rules fit the url are sent.
				if (cookie.expiresAt() <= System.currentTimeMillis()) {
					it.remove();
				} else if (cookie.matches(url)) {
					result.add(cookie);
				}
			}
			return result;
		}
	}
}
