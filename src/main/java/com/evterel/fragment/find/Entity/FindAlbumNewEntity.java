/*
 * Serializable reply holding a list of albums, each with an id, title, cover, work count and
 * author info.
 */
package com.evterel.fragment.find.Entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 画册列表
 */
public class FindAlbumNewEntity implements Serializable {

	public String state;
	public String message;
	public ArrayList<Data> data;

	/**
	 * Data and UserCoreInfo are non-static inner classes, so each instance keeps a reference to an
	 * enclosing FindAlbumNewEntity.
	 */
	public class Data implements Serializable {
		public String albumId;
		public String title;//画册名称
		public String coverPath;//封面
		public String picturePages;//作品数
		public UserCoreInfo userCoreInfo;//画册作者
	}

	public class UserCoreInfo implements Serializable {
		public String nickName;
	}
}
