/*
 * Response model for one page of likers. Data gives the page count and a Liker list, each entry
 * with id, avatar, nickname, signature and a settable relation string.
 */
package com.evterel.fragment.artcircle.bean;

import java.util.List;

/**
 * 点赞人列表（分页）
 */
public class ArtCircleZanDetailBean {
	public String state;
	public Data data;

	public class Data {
		public int pageCount;
		public List<Liker> liker;

		public class Liker {
			public String userId;
			public String portrait;
			public String nickName;
			public String signature;
			public String relation;

			public String getUserId() {
				return userId;
			}

			public String getRelation() {
				return relation;
			}

			public void setRelation(String relation) {
				this.relation = relation;
			}
		}
	}
}
