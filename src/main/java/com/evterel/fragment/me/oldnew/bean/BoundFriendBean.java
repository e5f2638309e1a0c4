/*
 * Plain public-field holders for a nested response: a message, desc and state envelope, and under
 * data one Invitedata entry, a list of Invitedlist entries and paging counters. Both entry types
 * carry a nickname, a portrait and a CeateDate made of string parts.
 */
package com.evterel.fragment.me.oldnew.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BoundFriendBean implements Serializable {
    public String message;
    public String desc;
    public String state;
    public Data data;

    public class Data{
        public  Invitedata invitedata;


        public ArrayList<Invitedlist> invitedlist;
        public class Invitedlist{
            public String nickName;
            public String portrait;
            public CeateDate inviteDate;
        }
        public class Invitedata{
            public String nickName;
            public String portrait;
            public CeateDate inviteDate;
        }

        /**
         * Each date part is kept as the string it arrived as; nothing here parses or checks them.
         */
        public class CeateDate implements Serializable {
            public String date;
            public String hours;
            public String timezoneOffset;
            public String seconds;
            public String year;
            public String month;
            public String nanos;
            public String time;
            public String minutes;
            public String day;

        }

        /**
         * Paging counters are strings as well, so any numeric use needs a parse first.
         */
        public String currentPage;
        public String allRow;
        public String pageSize;
        public String totalPage;

    }
}
