/*
 * Models one page of a user's art-circle posts: a state and message envelope whose Data holds
 * count, pageCount, page and a list of Blogs, each with image paths, sizes, publish time, author
 * profile and counters. Blogs is the only type with accessors, and they cover just like, likes and
 * relation, so those three can be read and updated through methods while every other field is
 * accessed directly.
 */
package com.evterel.fragment.artcircle.bean;

import java.io.Serializable;
import java.util.List;

public class ArtCirclePersonBean implements Serializable{
	public String state;
	public String message;
	public Data data;
	
	public class Data implements Serializable{
		public int count;
		public int pageCount;
		public int page;
		public List<Blogs> blogs;
		public class Blogs implements Serializable{
			public int blogId;
			public List<String> blogPath;
			public PublishTime publishTime;
			public String portrait;
			public String nickName;
			public String relation;
			/**
			 * Raw Lists with no element type, whereas identity and hobbies in ArtCircleDetailBean
			 * are Strings.
			 */
			public List identity;
			public List hobbies;
			public String content;
			public String type;
			public String userId;
			public String signature;
			public String like;
			public int comments;
			public int likes;
			public int clicks;
			public List<SamImgSize> samImgSize;
			
			public class SamImgSize implements Serializable{
				public int width;
				public int height;
			}
			
			public String getLike() {
				return like;
			}

			public void setLike(String like) {
				this.like = like;
			}

			public class PublishTime implements Serializable{
				public Long time;
				public int day;
				public int hours;
				public int seconds;
				public int year;
				public int month;
				public int minutes;
				public int nanos;
				public int timezoneOffset;
				public int date;
			}
			
            public int getLikes() {
				return likes;
			}

			public void setLikes(int likes) {
				this.likes = likes;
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
