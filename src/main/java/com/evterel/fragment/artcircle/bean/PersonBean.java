/*
 * Models one page of art-circle work sets: an envelope whose Data holds paging counts and a list
 * of Sets, each with id, cover path, name, show state, works count and a creation date. The types
 * only hold values.
 */
package com.evterel.fragment.artcircle.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonBean implements Serializable{
	public String state;
	public String message;
	public String desc;
	public Data data;
	/**
	 * 艺术圈-作品管理 
	 */
	public class Data implements Serializable {
		public int count;
		public int pageCount;
		public int page;
		public ArrayList<Sets> sets;
		public class Sets implements Serializable{
			public int setId;
			public String coverPath;
			public String name;
			public CeateDate createDate;
			public String showState;
			public int worksNum;
			public class CeateDate implements Serializable{
				public String date;
				/**
				 * Unlike the other date holders in these beans, time is a String here.
				 */
				public String time;
				public String day;
				public String hours;
				public String seconds;
				public String year;
				public String minutes;
				public String month;
				public String nanos;
				public String timezoneOffset;
			}
		}
	}
}
