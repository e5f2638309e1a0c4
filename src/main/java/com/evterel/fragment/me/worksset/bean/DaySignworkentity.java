/*
 * Maps a paged server reply of works: message and state strings plus a Data block holding page
 * counters and a flat list of works, each with id, picture, name, two class fields and two flags.
 */
package com.evterel.fragment.me.worksset.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DaySignworkentity implements Serializable{
	public String message;
	public String state;
	public Data data;
	
	public class Data {
		public int pageCount;
		public int page;
		public int count;
		public ArrayList<GroupInfo> groupInfo;

		public class GroupInfo {
			public String worksId;
			public String viewPicture;
			public String worksName;
			public String firstClass;
			public String thirdClass;
			public boolean stale;
			public boolean isSelected=false;
		}
	}
}
