/*
 * Response holding a message, a state string and the music list; each track has id, URL, name,
 * category and a local selection flag that starts false.
 */
package com.evterel.fragment.me.myhuace.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明:相册配乐列表实体类
 */
public class MyMusicEntity implements Serializable {
	public String message;
	public String state;
	public ArrayList<Data> data;

	public class Data {
		/** 音乐id */
		public String musicId;
		/** 音乐地址 */
		public String musicUrl;
		/** 音乐名称 */
		public String musicName;
		/** 音乐类别 */
		public String musicClass;
		/** 默认未选择 */
		public boolean isSelected = false;
	}
}
