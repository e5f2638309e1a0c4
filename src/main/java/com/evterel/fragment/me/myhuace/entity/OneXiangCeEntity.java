/*
 * Response for one album's details: template and music ids, cover, name, description, visibility,
 * the owner's nickname and the pictures, each with id, URL, sort value and a cover flag that
 * starts false.
 */
package com.evterel.fragment.me.myhuace.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明:一个相册的详情实体类
 */
public class OneXiangCeEntity implements Serializable {
	public String message;
	public String state;
	public Data data;

	public class Data {
		public String layoutId;
		public String musicId;
		public String coverUrl;
		public String albumName;
		public String albumDetail;
		/** "0"展示 "1"隐藏 */
		public String showState;
		public userCoreInfo userCoreInfo;
		public ArrayList<picture> pictures;

		public class userCoreInfo {
			public String nickName;
		}

		public class picture {
			public String photoId;
			public String photoUrl;
			public int sort;
			/** 是否是封面，默认不是 */
			public boolean isSelected = false;
		}
	}
}
