/*
 * Holds a paged list response: message, desc and state at the top, and under data a list of Iist
 * entries (portrait, nickName, percent, rebateAmount) plus paging counters, every value a string.
 */
package com.evterel.fragment.me.oldnew.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OldnewBean  implements Serializable{
    public String message;
    public String desc;
    public String state;
    public Data data;

    public class Data{
        public ArrayList<Iist> list;

        public class Iist{
            public String portrait;
            public String percent;
            public String nickName;
            public String rebateAmount;
        }
        public String currentPage;
        public String pageSize;
        public String totalPage;

    }
}
