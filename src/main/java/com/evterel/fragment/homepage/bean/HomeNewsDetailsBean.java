/*
 * Maps one news detail response. data.news carries the plate, title, body, profile, image, label,
 * source link and counters. It also holds the update time and links to the previous and next
 * articles.
 */
package com.evterel.fragment.homepage.bean;

/**
 * 资讯详情
 */
public class HomeNewsDetailsBean {

	private String state;
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private NewsBean news;

		public NewsBean getNews() {
			return news;
		}

		public static class NewsBean {
			private String plateName;
			private String newsTitle;
			private String newsContent;
			private String newsProfile;
			private String newsImage;
			private String newsLable;
			private String originalLink;//来源
			private String commentNum;
			private String agreeNum;
			/**
			 * An int here, unlike the String viewedNum in HomeNewsBean, so the same count has
			 * different types on the list and detail screens.
			 */
			private int viewedNum;
			/**
			 * The update time comes as a nested object, not a plain number, and UpdateTimeBean
			 * mirrors that shape.
			 */
			private UpdateTimeBean updateTime;
			private PageNewsBean proNews;//上一篇
			private PageNewsBean nextNews;//下一篇

			public String getPlateName() {
				return plateName;
			}

			public String getNewsTitle() {
				return newsTitle;
			}

			public String getNewsContent() {
				return newsContent;
			}

			public String getNewsProfile() {
				return newsProfile;
			}

			public String getNewsImage() {
				return newsImage;
			}

			public String getNewsLable() {
				return newsLable;
			}

			public String getOriginalLink() {
				return originalLink;
			}

			public String getCommentNum() {
				return commentNum;
			}

			public String getAgreeNum() {
				return agreeNum;
			}

			public int getViewedNum() {
				return viewedNum;
			}

			public UpdateTimeBean getUpdateTime() {
				return updateTime;
			}

			public PageNewsBean getProNews() {
				return proNews;
			}

			public PageNewsBean getNextNews() {
				return nextNews;
			}
		}

		public static class UpdateTimeBean {
			private long time;

			public long getTime() {
				return time;
			}
		}

		/**
		 * Holds only an id and a title, enough to label and open the neighbouring article.
		 */
		public static class PageNewsBean {
			private String newsId;
			private String newsTitle;

			public String getNewsId() {
				return newsId;
			}

			public String getNewsTitle() {
				return newsTitle;
			}
		}
	}
}
