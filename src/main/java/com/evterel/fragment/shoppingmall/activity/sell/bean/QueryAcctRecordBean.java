/*
 * Serializable model of a paged bill-record response: a status wrapper holding a Data page whose
 * list holds Record entries, each with a nested RecordTime.
 */
package com.evterel.fragment.shoppingmall.activity.sell.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 账单记录
 */
public class QueryAcctRecordBean implements Serializable{
    public String state;
    public String desc;
    public String message;
    public Data data;

    public class Data implements Serializable {
        public String allRow;
        public String currentPage;
        public String totalPage;
        public String pageSize;
        public List<Record> list;

        public class Record implements Serializable {
            public String recordId;
            public RecordTime recordDate;
            public String type;
            public String amount;
            public String state;
            public String portrait;//头像
            public String orderGoodsId;//订单id
            public String name;

            public class RecordTime implements Serializable {
                /**
                 * Kept as a string; the bill adapter parses it with Long.parseLong when it is
                 * non-empty.
                 */
                public String time;
            }
        }
    }
}
