/*
 * Holds one page of message entries that carry text content together with image data. Each entry
 * has a list of image paths plus photo and album names, inside the usual state/message/desc
 * envelope with text paging counters.
 */
package com.evterel.fragment.me.message.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageImgBean implements Serializable{
	public String state;
	public String message;
	public String desc;
	public Data data;
	public class Data implements Serializable{
		public String allRow;
		public String totalPage;
		public String currentPage;
		public String pageSize;
		public ArrayList<Lists> list;
		public class Lists implements Serializable{
			public String id;
			public String targetId;
			public String targetType;
			public String sendUserId;
			public String nickName;
			public String portrait;
			public String isRead;
			public String content;
			public String action;
			public CeateDate createDate;
			/**
			 * imgPath is a list of strings here, while ShouMessageImgBean keeps a single string
			 * under the same name. The two beans therefore cannot stand in for each other when
			 * reading image data.
			 */
			public ArrayList<String> imgPath;
			public String photoName;
			public String albumName;
			public class CeateDate implements Serializable{
				public String day;
				public String date;
				public String hours;
				public String minutes;
				public String month;
				public String nanos;
				public String seconds;
				public String time;
				public String timezoneOffset;
				public String year;
			}
		}
	}
}
