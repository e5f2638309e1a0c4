/*
 * Parsed reply for one page of a user's works: state and message, a page count, and for each work
 * its id, name, picture path, year and size, all as strings.
 */
package com.evterel.fragment.me.data.persondata.fragment;

import java.util.ArrayList;

/**
 * 个人作品（biog/works）
 */
public class PersonalProductsEntity {
	public String state;
	public String message;
	public Data data;
	public class Data {
		public int pageCount;
		public ArrayList<Work> works;
		public class Work {
			public String worksId;
			public String worksName;
			public String showPicture;
			public String worksYear;
			public String width;
			public String height;
		}
	}
}
