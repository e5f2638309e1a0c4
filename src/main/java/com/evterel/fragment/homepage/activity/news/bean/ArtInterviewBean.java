/*
 * Holds one paged news-list response: a state and message plus a Data object with a page count and
 * a list of News items. The adapters in this package read News fields directly, using them for
 * titles, counts, labels, images and recommendation data. The getters and setters do nothing
 * beyond reading and writing the public fields.
 */
package com.evterel.fragment.homepage.activity.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ArtInterviewBean implements Serializable{

    public String state;
    public String message;
    public  Data data;

    /**
     * Data and News are non-static inner classes, so each instance belongs to an enclosing
     * instance. Code outside the outer class must create them through an existing instance, as in
     * outer.new Data().
     */
    public class Data{
        public int pageCount;
        /**
         * The list may be null, and the adapters accept a null list as empty.
         */
        public ArrayList<News> news;

        public class News{
            public String newsProfile;
            public String newsImage;
            public String plateName;
            public String newsId;
            public String newsContent;
            public String originalLink;
            public String classify;
            /**
             * Counts are kept as strings and concatenated unchanged into row text, so a null count
             * appears as "null".
             */
            public String commentNum;
            public String agreeNum;
            public String viewedNum;
            public String newsTitle;
            public String newsLable;
            /**
             * The book review adapter expects "0" through "5" and shows that many filled stars.
             * Other values leave its rating text empty.
             */
            public String recommendedIndex;
            /**
             * This is shown after the recommendation label in book review rows.
             */
            public String recommendedReason;

            public String getNewsImage() {
                return newsImage;
            }

            public void setNewsImage(String newsImage) {
                this.newsImage = newsImage;
            }

            public String getViewedNum() {
                return viewedNum;
            }

            public void setViewedNum(String viewedNum) {
                this.viewedNum = viewedNum;
            }

            public String getNewsTitle() {
                return newsTitle;
            }

            public void setNewsTitle(String newsTitle) {
                this.newsTitle = newsTitle;
            }

            public String getAgreeNum() {
                return agreeNum;
            }

            public void setAgreeNum(String agreeNum) {
                this.agreeNum = agreeNum;
            }

            public String getCommentNum() {
                return commentNum;
            }

            public void setCommentNum(String commentNum) {
                this.commentNum = commentNum;
            }

            public String getClassify() {
                return classify;
            }

            public void setClassify(String classify) {
                this.classify = classify;
            }

            public String getOriginalLink() {
                return originalLink;
            }

            public void setOriginalLink(String originalLink) {
                this.originalLink = originalLink;
            }

            public String getNewsId() {
                return newsId;
            }

            public void setNewsId(String newsId) {
                this.newsId = newsId;
            }

            public String getNewsProfile() {
                return newsProfile;
            }

            public void setNewsProfile(String newsProfile) {
                this.newsProfile = newsProfile;
            }

            public String getPlateName() {
                return plateName;
            }

            public void setPlateName(String plateName) {
                this.plateName = plateName;
            }

            public String getNewsContent() {
                return newsContent;
            }

            public void setNewsContent(String newsContent) {
                this.newsContent = newsContent;
            }

            public String getNewsLable() {
                return newsLable;
            }

            public void setNewsLable(String newsLable) {
                this.newsLable = newsLable;
            }

            /**
             * This returns the raw index string with no range check.
             */
            public String getRecommendedIndex() {
                return recommendedIndex;
            }

            public void setRecommendedIndex(String recommendedIndex) {
                this.recommendedIndex = recommendedIndex;
            }

            public String getRecommendedReason() {
                return recommendedReason;
            }

            public void setRecommendedReason(String recommendedReason) {
                this.recommendedReason = recommendedReason;
            }
        }

    }

}
