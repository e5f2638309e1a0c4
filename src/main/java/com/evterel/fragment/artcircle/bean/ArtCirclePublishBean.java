/*
 * Models the reply to publishing a post: a state, message and desc envelope whose Data gives the
 * blogId, first image and nickname.
 */
package com.evterel.fragment.artcircle.bean;

import java.io.Serializable;

/**
 * 发布状态的bean
 */
public class ArtCirclePublishBean implements Serializable{
	public String state;
	public String message;
	public String desc;
	public Data data;
	
	public class Data implements Serializable{
		public int blogId;
		public String firstImage;
		public String nickName;
	}
}
