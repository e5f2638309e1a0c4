/*
 * Response for one page of the user's albums: message, state, the page count and the albums, each
 * with id, cover, description, photo count, title, visibility state and template id.
 */
package com.evterel.fragment.me.myhuace.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明:相册列表实体类
 */
public class MyXiangCeEntity implements Serializable {
	public String message;
	public String state;
	public Data data;

	public class Data {
		public int pageCount;
		public ArrayList<userAlbum> userAlbums;

		public class userAlbum {
			public String albumId;
			/** 封面 */
			public String coverUrl;
			/** 描述 */
			public String describe;
			/** 照片数量 */
			public String photoCount;
			public String title;
			/** "0"展示 "1"隐藏 */
			public String state;
			/** 模板id */
			public String layoutId;
		}
	}
}
