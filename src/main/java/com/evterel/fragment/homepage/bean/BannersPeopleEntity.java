/*
 * Holds a server reply with a state, a message and a list of banner image entries, each with a
 * user id, an image URL, an image id and a state.
 */
package com.evterel.fragment.homepage.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BannersPeopleEntity implements Serializable {

	public String state;
	public String message;
	public ArrayList<Data> data;



	public  class Data implements Serializable {
		public String userId;
		public String imgUrl;
		public String characterImgId;
		public String imgState;
	}


}
