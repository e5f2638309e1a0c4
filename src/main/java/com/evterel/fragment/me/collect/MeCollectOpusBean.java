/*
 * Data holder for a reply listing collected works, with paging fields (page, pageSize, pageCount,
 * totalCount) and one WorksCollList entry for each collected work. Each entry carries owner
 * details, the work's image and name, and state strings for the work, its set and the collection.
 */
package com.evterel.fragment.me.collect;

import java.io.Serializable;
import java.util.ArrayList;

public class MeCollectOpusBean implements Serializable{

    public String state;
    public String message;
    public DataBean data;

    public class DataBean {
        public int pageCount;
        public int page;
        public int pageSize;
        public int totalCount;

        public ArrayList<WorksCollList> worksCollList;

        public class WorksCollList {
            public String worksCollId;
            public String userId;
            public String portrait;
            public String nickName;
            /**
             * setId is an int here, while the set-collection entity keeps setId as a String.
             */
            public int setId;
            public String name;
            public String imgUrl;
            public int woksForSetId;
            public String worksState;
            public String setState;
            public String worksCollState;
        }
    }
}
