/*
 * Maps a paged server reply whose works come in groups: groupWorksInfo keys each group to its
 * works, and LinkedHashMap keeps the reply's order. groupInfo gives a found time and a count per
 * group.
 */
package com.evterel.fragment.me.worksset.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Signworkentity implements Serializable{
	public String message;
	public String state;
	public Data data;

	public class Data {
		public int pageCount;
		public int page;
		public int count;
		public ArrayList<GroupInfo> groupInfo;
		public LinkedHashMap<String, ArrayList<Info>> groupWorksInfo;

		public class Info {
			public String worksId;
			public String viewPicture;
			public String worksName;
			public boolean stale;
			public boolean isSelected=false;
		}
		public class GroupInfo {
			public String foundTime;
			public int count;
		}
	}
}
