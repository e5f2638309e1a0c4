/*
 * Response model for one page of a post's comments. Data holds the page count, the total count and
 * the comment list. Each comment carries its author, text, level, the nickname of the user it
 * replies to, and a boxed timestamp.
 */
package com.evterel.fragment.artcircle.bean;

import java.util.List;

/**
 * 动态评论列表（分页）；commentLevel 1 为评论，2 为回复（receNick 为被回复人）
 */
public class ArtCirclePinglunBean {
	public String state;
	public Data data;

	public class Data {
		public int pageCount;
		public int count;
		public List<Comments> comments;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public class Comments {
			public int commentId;
			public String userId;
			public String nickName;
			public String portrait;
			public String content;
			public CommentTime commentTime;
			public int commentLevel;
			public String receNick;

			public class CommentTime {
				public Long time;
			}
		}
	}
}
