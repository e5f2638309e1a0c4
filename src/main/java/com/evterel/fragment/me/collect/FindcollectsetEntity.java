/*
 * Data holder that MeCollectAlbumFrag fills with Gson from the collected-sets reply, so its field
 * names must match the JSON keys. It carries the paging totals and one Set entry for each
 * collected works set.
 */
package com.evterel.fragment.me.collect;

import java.io.Serializable;
import java.util.ArrayList;

public class FindcollectsetEntity implements Serializable {

    public String state;
    public String message;
    public Data data;

    public class Data {
        public int pageCount;
        public int totalCount;

        public ArrayList<Set> setCollList;

        public class Set {
            /**
             * MeCollectAlbumFrag treats "0" in either state or showState as a deleted set and
             * refuses to open it.
             */
            public String showState;
            public String state;

            /**
             * The collection time comes nested as an object holding a time string, not as a flat
             * value.
             */
            public Date collectDate;
            public String setCollId;
            public String setId;
            public String name;
            public String coverId;
            public String coverPath;
            public String worksNum;
            public String viewedNum;
            public String collectNum;
            public String userId;
            public String portrait;
            public String nickName;

            public class Date {
                public String time;
            }
        }
    }
}
