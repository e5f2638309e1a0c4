/*
 * Response holder with state, message, desc and a Data block of portrait and unReadNum text.
 */
package com.evterel.fragment.find.Entity;

import java.io.Serializable;

public class ArtNewsEntity implements Serializable {
    public String state;
    public String message;
    public Data data;
    public String desc;
    public class Data{
        public String portrait;
        public String unReadNum;
    }
}
