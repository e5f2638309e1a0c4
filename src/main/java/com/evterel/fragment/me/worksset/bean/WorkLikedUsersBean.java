/*
 * Holds the parsed reply of a liked-users request: a state string, a page count, and a list of
 * users, each with an id, portrait, nickname, signature and relation to the current user.
 */
package com.evterel.fragment.me.worksset.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作品点赞用户列表 (wLikedUsers)
 */
public class WorkLikedUsersBean implements Serializable {
	public String state;
	public Data data;

	public class Data implements Serializable {
		public int pageCount;
		public ArrayList<LikedUsers> likedUsers;

		public class LikedUsers implements Serializable {
			public String userId;
			public String portrait;
			public String nickName;
			public String signature;
			/** 与当前用户的关系：focus、fans、noRelation… */
			public String relation;

			public String getUserId() {
				return userId;
			}

			public void setRelation(String relation) {
				this.relation = relation;
			}
		}
	}
}
