/*
 * Maps a paged server reply of work sets, each with id, name, cover path, works count and show
 * state as strings, and a creation date nested as a long time value.
 */
package com.evterel.fragment.me.worksset.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyWorkSetentity implements Serializable{
	
	public String message;
	public Data data;
	public String state;

	public class Data {
		public ArrayList<Set> sets;
		public int page;
		public int count;
		public int pageCount;

		public class Set {
			public String worksNum;
			public String setId;
			public String showState;
			public CreateDate createDate;
			public String coverPath;
			public String name;
			public class CreateDate {
				public long time;
			}
		}
	}
}
