/*
 * Plain data holder for a server reply that lists invited friends: a state and message, plus a
 * count and a list of invite entries, each with id, nickname, registration date and portrait URL.
 */
package com.evterel.fragment.me.artfriend.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class YQFriendEntity implements Serializable{

    public String state;
    public String message;
    public Data data;

    public class Data {
        public int count;

        public ArrayList<invite> invites;

        public class invite {
            public String userId;
            public String nickName;
            public String registDate;
            public String portrait;
        }
    }
}
