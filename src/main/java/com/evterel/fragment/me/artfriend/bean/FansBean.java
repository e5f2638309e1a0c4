/*
 * Parsed page of fans with the same shape as the follow list: a page count, and entries with an
 * untyped identity list and a relation that can be changed after parsing.
 */
package com.evterel.fragment.me.artfriend.bean;

import java.util.List;

/**
 * 粉丝列表（getFans），列表字段与关注列表同名 focus
 */
public class FansBean {
	public String state;
	public String message;
	public Data data;
	public class Data {
		public int pageCount;
		public List<Fans> focus;
		public class Fans {
			public String userId;
			public String portrait;
			public String nickName;
			public List identity;
			/** 与当前用户的关系：noRelation / fans / focus / friend */
			private String relation;

			public String getRelation() {
				return relation;
			}

			public void setRelation(String relation) {
				this.relation = relation;
			}
		}
	}
}
