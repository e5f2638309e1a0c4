/*
 * Reply for the featured-author carousel: a state plus entries that pair a user id with an image
 * URL.
 */
package com.evterel.fragment.find.Entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 达人轮播
 */
public class TopAuthorEntity implements Serializable {

	public String state;
	public ArrayList<Data> data;

	public class Data {
		public String userId;
		public String imgUrl;
	}
}
