/*
 * Models a paged server reply of works that can be collected into an album: Data carries page,
 * pageCount, count and the works list, and each Work has its size, three class levels, picture
 * paths, year and creation time.
 */
package com.evterel.fragment.me.myalbums.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明:(收藏到相册)作品馆的作品作品
 * 
 */
public class LibraryWorkEntity2 implements Serializable {
	public String message;
	public String state;
	public Data data;

	public class Data implements Serializable {
		public int pageCount;
		public int page;
		public int count;
		public ArrayList<Work> works;

		public class Work implements Serializable {
			public String worksId;
			public String worksName;
			public String width;
			public String height;
			public String showPicture;
			public String firstClass;
			public String secondClass;
			public String thirdClass;
			public FoundTime foundTime;
			public String worksYear;
			public String viewPicture;

			/**
			 * Both flags start false for every new Work; they hold selection state on the client
			 * rather than reply data.
			 */
			public boolean isSelected = false;
			public boolean isChecked = false;

			/**
			 * Every nested type here is a non-static inner class, so a FoundTime holds a reference
			 * to its Work, and a Work to its Data; serializing one also serializes its enclosing
			 * objects.
			 */
			public class FoundTime implements Serializable {
				public String time;
			}
		}
	}

}
