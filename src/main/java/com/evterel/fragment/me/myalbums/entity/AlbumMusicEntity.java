/*
 * Holds a server reply that lists album music: a message, a state and one Data entry per track,
 * each with its class, id, name, server address and a selection flag that starts false.
 */
package com.evterel.fragment.me.myalbums.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明:相册音乐对应实体类
 * 
 */
public class AlbumMusicEntity implements Serializable{

	/** 消息 */
	public String message;
	/** 状态 */
	public String state;

	/** 音乐列表 */
	public ArrayList<Data> data;

	public class Data implements Serializable {

		/** 音乐类别 */
		public String musicClass;
		/** 音乐id */
		public String musicId;
		/** 音乐名称 */
		public String name;
		/** 音乐服务器地址 */
		public String url;
		/** 默认未选择 */
		public boolean isSelected = false;

	}
}
