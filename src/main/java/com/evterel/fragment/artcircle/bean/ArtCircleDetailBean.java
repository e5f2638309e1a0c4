/*
 * Models the response for one art-circle post: a state and message envelope around a Data payload
 * with the author profile, post text, image sizes and comment, like and click counts. The types
 * only hold values.
 */
package com.evterel.fragment.artcircle.bean;

import java.io.Serializable;
import java.util.List;

public class ArtCircleDetailBean implements Serializable{
	public String state;
	public String message;
	public Data data;
	
	public class Data implements Serializable{
		public int blogId;
		public String portrait;
		public PublishTime publishTime;
		public String nickName;
		public String relation;
		public String identity;
		public String hobbies;
		public List<SamImgSize> samImgSize;
		public String content;
		public String type;
		public String blogPath;
		public String userId;
		public String signature;
		public String like;
		public int comments;
		public int likes;
		public int clicks;
		
		public class SamImgSize implements Serializable{
			public int width;
			public int height;
		}
		
		public class PublishTime implements Serializable{
			/**
			 * Boxed Long, so an absent time stays null, while the int fields below default to 0.
			 */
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
	}
}
