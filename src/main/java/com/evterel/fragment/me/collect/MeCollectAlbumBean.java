/*
 * Parsed list of collected albums; the counts stay strings, and the collection time is a nested
 * object whose time field is a long.
 */
package com.evterel.fragment.me.collect;

import java.util.List;

/**
 * 收藏的画册（ArtAlbumColl）
 */
public class MeCollectAlbumBean {
	public String state;
	/**
	 * data is a list here, not an object as in the other beans.
	 */
	public List<DataBean> data;

	public static class DataBean {
		private CollectionTime collectionTime;
		private String title;
		private String nickName;
		private String focusCount;
		private String browseCount;
		private String coverPath;
		private String portrait;

		public CollectionTime getCollectionTime() {
			return collectionTime;
		}

		public String getTitle() {
			return title;
		}

		public String getNickName() {
			return nickName;
		}

		public String getFocusCount() {
			return focusCount;
		}

		public String getBrowseCount() {
			return browseCount;
		}

		public String getCoverPath() {
			return coverPath;
		}

		public String getPortrait() {
			return portrait;
		}

		public static class CollectionTime {
			private long time;

			public long getTime() {
				return time;
			}
		}
	}
}
