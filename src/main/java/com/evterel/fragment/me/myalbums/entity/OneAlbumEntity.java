/*
 * Parsed album-list response: a state and a message plus album rows, with every value, the picture
 * count included, kept as text.
 */
package com.evterel.fragment.me.myalbums.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明:我的画册列表实体类
 */
public class OneAlbumEntity implements Serializable {
	public String message;
	public String state;
	public ArrayList<Data> data;

	public class Data {
		public String albumId;
		/** 画册名称 */
		public String title;
		/** 封面 */
		public String coverPath;
		/** 作品数量 */
		public String picturePages;
	}
}
