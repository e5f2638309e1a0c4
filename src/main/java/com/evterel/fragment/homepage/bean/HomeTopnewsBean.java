/*
 * Parsed home headline response: a state plus banners, each with image URL, text, target and
 * target id.
 */
package com.evterel.fragment.homepage.bean;

import java.util.List;

/**
 * 首页头条
 */
public class HomeTopnewsBean {

	public String state;
	public DataBean data;

	public static class DataBean {
		public List<BannersBean> banners;

		public static class BannersBean {
			public String imageUrl;
			public String text;
			public String target;
			public String targetId;
		}
	}
}
