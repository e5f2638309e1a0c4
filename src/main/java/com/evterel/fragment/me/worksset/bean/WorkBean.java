/*
 * Maps a paged reply of works together with an isCollect flag and desc text. The nested Works
 * class implements Serializable itself, so a single work can be serialized on its own.
 */
package com.evterel.fragment.me.worksset.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkBean implements Serializable{
	public String message;
	public String state;
	public String desc;
	public Data data;
	
	public class Data {
		public int count;
		public int page;
		public int pageCount;
		public boolean isCollect;
		public ArrayList<Works> works;

		public class Works implements Serializable{
			public int id;
			public String imgUrl;
			public String name;
			public String classify;
			public String stampState;
		}
	}
}
