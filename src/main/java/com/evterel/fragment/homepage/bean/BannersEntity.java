/*
 * Maps the home banner response: a state string plus data.banners, each banner carrying an image
 * URL, a caption and a target with its id.
 */
package com.evterel.fragment.homepage.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页轮播图
 */
public class BannersEntity implements Serializable {

	public String state;
	public Data data;

	public class Data {
		public ArrayList<banner> banners;

		public class banner {
			public String imageUrl;
			public String text;
			public String target;//news：资讯
			public String targetId;
		}
	}
}
