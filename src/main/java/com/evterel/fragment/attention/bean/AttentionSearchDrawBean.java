/*
 * Holds a search response about albums: a state and message string, plus a Data block with paging
 * values as strings and a list of album entries. Each album carries its author's core info and a
 * creation time broken into calendar fields. Every class is Serializable so an instance can be put
 * into an Intent or Bundle, and the fields are public, suited to filling by name from JSON with a
 * library such as Gson.
 */
package com.evterel.fragment.attention.bean;

import java.io.Serializable;
import java.util.List;

public class AttentionSearchDrawBean implements Serializable {
    public String state;

    public Data data;

    public String message;

    public class Data implements Serializable{

        public String count;

        public String page;

        public String pageCount;

        public List<Albums> albums;

        public class Albums implements Serializable{

            /**
             * Creation time is kept as separate numeric fields, a long time plus int calendar
             * parts, rather than as a Date.
             */
            public CreateTime createTime;

            public int focusCount;

            public int picturePages;

            public String title;

            public int browseCount;

            public String showFlag;

            public UserCoreInfo userCoreInfo;

            public String userId;

            public int albumId;

            public String subtitle;

            public String coverPath;

            /**
             * Raw List with no element type, so its elements keep whatever type the deserializer
             * chooses.
             */
            public List label;

            public String describe;


            public int collectCount;

            public class UserCoreInfo implements Serializable{

                public String portrait;

                public String signature;

                public String nickName;


                public String userId;
            }
        }

        public class CreateTime implements Serializable{

            public int day;

            public int timezoneOffset;

            public long time;

            public int hours;

            public int minutes;

            public int seconds;

            public int date;

            public int month;


            public int year;

            public int nanos;
        }
    }


}
