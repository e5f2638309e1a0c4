/*
 * Holds a search response about people: state and message, plus a Data block with an int count, an
 * int page count and a list of users, each with profile strings and two untyped lists; all
 * Serializable so it can travel in an Intent.
 */
package com.evterel.fragment.attention.bean;

import java.io.Serializable;
import java.util.List;

public class AttentionSearchPersonBean implements Serializable {
    public String state;

    public Data data;

    public String message;

    public class Data implements Serializable{

        public List<Users> users;

        public int count;

        public int pageCount;

        public class Users implements Serializable{

            public String userType;

            public List hobbies;

            public List identity;



            public String nickName;

            public String portrait;

            public String signature;

            public String userState;

            public String userId;
        }
    }

}
