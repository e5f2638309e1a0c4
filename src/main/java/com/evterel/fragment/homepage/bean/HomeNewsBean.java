/*
 * Maps a page of recommended news: the state, the total page count and a list of news items, each
 * with an id, a title, an image and three counters.
 */
package com.evterel.fragment.homepage.bean;

import java.util.List;

/**
 * 首页推荐资讯
 */
public class HomeNewsBean {

	private String state;
	private DataBean data;

	public String getState() {
		return state;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		/**
		 * The total page count arrives as a String and must be parsed before any numeric use.
		 */
		private String count;//总页数
		private List<NewsBean> news;

		public String getCount() {
			return count;
		}

		public List<NewsBean> getNews() {
			return news;
		}

		public static class NewsBean {
			private String newsId;
			private String newsTitle;
			private String viewedNum;
			private String commentNum;
			private String agreeNum;
			private String newsImage;

			public String getNewsId() {
				return newsId;
			}

			public String getNewsTitle() {
				return newsTitle;
			}

			public String getViewedNum() {
				return viewedNum;
			}

			/**
			 * Only the three counters have setters, so a shown item's counts can be changed in
			 * place without rebuilding the bean.
			 */
			public void setViewedNum(String viewedNum) {
				this.viewedNum = viewedNum;
			}

			public String getCommentNum() {
				return commentNum;
			}

			public void setCommentNum(String commentNum) {
				this.commentNum = commentNum;
			}

			public String getAgreeNum() {
				return agreeNum;
			}

			public void setAgreeNum(String agreeNum) {
				this.agreeNum = agreeNum;
			}

			public String getNewsImage() {
				return newsImage;
			}
		}
	}
}
