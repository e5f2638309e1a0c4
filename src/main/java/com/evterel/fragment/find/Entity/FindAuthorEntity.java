/*
 * Holds a paged author-list response whose Data carries count, page, pageCount and a character
 * list. Each Character combines UserCoreInfo, a frindShip string and a list of WrtWorksCore
 * records with a nested FoundTime. Besides these response fields, Character carries three boolean
 * flags that start false and can be changed by code holding the item.
 */
package com.evterel.fragment.find.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FindAuthorEntity implements Serializable {
    public String state;
    public String message;
    public Data data;

    public class Data {
        public int count;
        public int page;
        public int pageCount;
        public ArrayList<Character> character;

        public class Character {
            public UserCoreInfo userCoreInfo;
            public String frindShip;
            public ArrayList<WrtWorksCore> wrtWorksCore;

            //条目是否被选中
            public boolean isSelected = false;
            //点击关注变为已关注
            public boolean isAttened = false;
            /**
             * Starts false like the two flags above it.
             */
            public boolean iscancleAttened = false;

            public class UserCoreInfo {
                public String nickName;
                public String portrait;
                public String userId;
                public String signature;
            }

            /**
             * Per-work record in which sizes, class levels, picture paths and year are all text;
             * only foundTime is a nested object, holding one time string.
             */
            public class WrtWorksCore implements Serializable {
                public String secondClass;
                public String firstClass;
                public String thirdClass;
                public String height;
                public String width;
                public String worksName;
                public String textDescription;
                public String showPicture;
                public String viewPicture;
                public FoundTime foundTime;
                public String worksId;
                public String worksYear;

                public class FoundTime implements Serializable {
                    public String time;
                }
            }
        }
    }
}
