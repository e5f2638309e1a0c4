/*
 * Field-for-field holder of a goods-list response: a status string, then data with a page count
 * and the goods of that page. Unlike the sale, scheduled, shelves and sold holders, each item here
 * also carries its own state, read through getState.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import java.util.ArrayList;

/** 全部藏品（manaGoods 返回数据） */
public class AllBean {
    public String state;
    public Data data;

    public static class Data {
        public int pageCount;
        public ArrayList<Goods> goods;

        public static class Goods {
            public String goodsId;
            public String goodsName;
            public String mainImage;
            public String newPrice;
            public String browseCount;
            public OperDate operDate;
            public String state;

            public String getGoodsId() {
                return goodsId;
            }

            public String getState() {
                return state;
            }
        }

        public static class OperDate {
            public long time;
        }
    }
}
