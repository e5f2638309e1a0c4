/*
 * Response model: a state plus a list of likers, each with user id, avatar and nickname.
 */
package com.evterel.fragment.artcircle.bean;

import java.util.List;

/**
 * 动态详情里点赞人头像（最多10个）
 */
public class ArtCircleDetailIconBean {
	public String state;
	public Data data;

	public class Data {
		public List<Liker> liker;

		public class Liker {
			public String userId;
			public String portrait;
			public String nickName;
		}
	}
}
