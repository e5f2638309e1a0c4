/*
 * Parsed user info response; only the portrait inside data is exposed, and state has no getter.
 */
package com.evterel.fragment.homepage.bean;

/**
 * 用户信息(头像)
 */
public class UserInfoBean {

	private String state;
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private String portrait;

		public String getPortrait() {
			return portrait;
		}
	}
}
