/*
 * Models the server reply for one album's detail: Data holds the album header and the list of
 * pictures in it. The header carries cover, text, music and counts plus the owner's UserCoreInfo.
 * Each picture carries its work info, its poster's UserCoreInfo, creation time and counts.
 * PicturesFragment receives this picture list and shows one entry per page.
 */
package com.evterel.fragment.me.myalbums.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明:(一个相册中的详情)作品馆的作品作品
 * 
 */
public class OneAlbumDetailEntity implements Serializable {
	public String message;
	public String state;
	public String desc;
	public Data data;

	public class Data implements Serializable {
		public ArtPictureAlbums ArtPictureAlbum;
		public ArrayList<ArtPictureInfo> ArtPictureInfos;

		public class ArtPictureAlbums implements Serializable {
			public String coverPath;
			public String describe;
			public String title;
			public String albumId;
			public String userId;
			public String musicId;
			public String musicName;
			public String musicUrl;
			public String focusCount;
			public String collectCount;
			public String browseCount;
			public String picturePages;

			public UserCoreInfo userCoreInfo;

			/**
			 * This UserCoreInfo is a separate class from the one nested in ArtPictureInfo; only
			 * this one has realName.
			 */
			public class UserCoreInfo implements Serializable {
				public String nickName;
				public String portrait;
				public String realName;
				public String signature;
				public String userId;
			}
		}

		public class ArtPictureInfo implements Serializable {
			public String pictureId;
			public UserCoreInfo userCoreInfo;
			public WorksCoreInfo worksCoreInfo;
			public CreateTime createTime;
			/**
			 * The counts are kept as strings; PicturesFragment passes collectCount to
			 * Integer.parseInt, so it must hold a decimal integer there.
			 */
			public String focusCount;
			public String collectCount;
			public String browseCount;
			public String userId;
			public String artDescribe;
			public String title;
			public String albumId;

			/**
			 * Starts false on every picture; it is not one of the reply fields.
			 */
			public boolean isChecked = false;

			public class WorksCoreInfo implements Serializable {
				public String worksName;
				public String thirdClass;
				public String firstClass;
				public String showPicture;
				public String height;
				public String width;
				public String viewPicture;
				/**
				 * Shown as the picture's description; height and width are shown with a "cm"
				 * suffix.
				 */
				public String textDescription;
			}

			public class UserCoreInfo implements Serializable {
				public String portrait;
				public String signature;
				public String nickName;
				public String userId;

			}

			public class CreateTime implements Serializable {
				public String time;

			}

		}
	}

}
