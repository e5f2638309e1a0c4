/*
 * Models one page of art-circle notifications: a state, message and desc envelope whose Data
 * carries paging totals and a list of Informs entries, each with sender, target, read flag, images
 * and a CreateDate. The types only hold values, and all paging counts are Strings, so callers
 * parse them before any arithmetic.
 */
package com.evterel.fragment.artcircle.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ArtCircleInformationBean implements Serializable{
	public String state;
	public String message;
	public String desc;
	public Data data;
	public class Data implements Serializable{
		public String  allRow;
		public String currentPage;
		public String pageSize;
		public String totalPage;
		public ArrayList<Informs> list;
		public class Informs implements Serializable{
			public String content;
			public String action;
			public String sendUserId;
			public String brifContent;
		    public CreateDate createDate;
		    public String albumName;
		    public String photoName;
		    public ArrayList<String> imgPath;
		    public String id;
		    public String portrait;
		    public String nickName;
		    public String targetId;
		    public String targetType;
		    public String isRead;
		    
		    public class CreateDate implements Serializable{
		    	public String day;
				public String date;
				public String seconds;
				public String year;
				/**
				 * The only non-String date field here; as a boxed Long it is null when absent.
				 */
				public Long time;
				public String hours;
				public String month;
				public String minutes;
				public String nanos;
				public String timezoneOffset;
		    }
		}
	}
}
