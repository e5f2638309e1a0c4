/*
 * Serializable model of one page of the art circle feed. Data carries the total count, page count,
 * current page and the list of Blogs. Each Blogs entry holds one post's images, author, text,
 * counters and the viewer's relation. The inner classes are Serializable and non-static, so each
 * is serialised together with its enclosing instance.
 */
package com.evterel.fragment.artcircle.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 艺术圈动态列表（分页）
 */
public class ArtCircleBean implements Serializable {
	public String state;
	public String message;
	public Data data;

	public class Data implements Serializable {
		public int count;
		public int pageCount;
		public int page;
		public List<Blogs> blogs;

		public class Blogs implements Serializable {
			public int blogId;
			public List<String> blogPath;
			public PublishTime publishTime;
			public String portrait;
			public String nickName;
			public String relation;
			public List<String> identity;
			public List<String> hobbies;
			public String content;
			public String type;
			public String userId;
			public String signature;
			public String like;
			public int comments;
			public int likes;
			public int clicks;
			public List<SamImgSize> samImgSize;

			public class SamImgSize implements Serializable {
				public int width;
				public int height;
			}

			public class PublishTime implements Serializable {
				/**
				 * Boxed, so a missing time stays null.
				 */
				public Long time;
			}

			public String getLike() {
				return like;
			}

			public void setLike(String like) {
				this.like = like;
			}

			public int getLikes() {
				return likes;
			}

			public void setLikes(int likes) {
				this.likes = likes;
			}

			public int getComments() {
				return comments;
			}

			public void setComments(int comments) {
				this.comments = comments;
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
