/*
 * The outer class has no fields of its own. All of an album's follow info (title, nickname,
 * counts, cover and portrait) lives in the nested DataBean and is exposed through getters only.
 */
package com.evterel.fragment.attention.bean;

/**
 * 关注的画册（画册关注信息）
 */
public class Attentionalbumbean {

    public static class DataBean {
        private String title;
        private String nickName;
        /**
         * focusCount and browseCount read as 0 when never assigned.
         */
        private int focusCount;
        private int browseCount;
        private String coverPath;
        private String portrait;

        public String getTitle() {
            return title;
        }

        public String getNickName() {
            return nickName;
        }

        public int getFocusCount() {
            return focusCount;
        }

        public int getBrowseCount() {
            return browseCount;
        }

        public String getCoverPath() {
            return coverPath;
        }

        public String getPortrait() {
            return portrait;
        }
    }
}
