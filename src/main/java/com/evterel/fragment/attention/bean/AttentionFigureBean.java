/*
 * Read-only model of a paged followed-users reply. It holds a state string and a data part with
 * the page count and this page's focus entries. There are no setters or constructors, so the
 * fields can only be filled by code that writes the private fields directly.
 */
package com.evterel.fragment.attention.bean;

import java.util.List;

/**
 * 我关注的人（分页）
 */
public class AttentionFigureBean {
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
         * Zero if the reply omits it, since an int field defaults to 0.
         */
        private int pageCount;
        private List<FocusBean> focus;

        public int getPageCount() {
            return pageCount;
        }

        public List<FocusBean> getFocus() {
            return focus;
        }

        public static class FocusBean {
            /**
             * FocusBean entries are what AttentionFigureAdapter draws; userId is carried but not
             * displayed in the row.
             */
            private String userId;
            private String portrait;
            private String nickName;
            private String signature;

            public String getUserId() {
                return userId;
            }

            public String getPortrait() {
                return portrait;
            }

            public String getNickName() {
                return nickName;
            }

            public String getSignature() {
                return signature;
            }
        }
    }
}
