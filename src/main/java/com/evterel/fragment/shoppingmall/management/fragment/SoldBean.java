/*
 * Holder of the sold goods response. Data carries a count next to the page count. Each item's
 * OperDate.time is what SoldAdapter shows as the sale time, read as epoch milliseconds.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import java.util.ArrayList;

/** 已出售藏品（manaGoods 返回数据） */
public class SoldBean {
    public String state;
    public Data data;

    public static class Data {
        public int pageCount;
        public int count;
        public ArrayList<Goods> goods;

        public static class Goods {
            public String goodsId;
            public String goodsName;
            public String mainImage;
            public String newPrice;
            public String browseCount;
            public OperDate operDate;

            public String getGoodsId() {
                return goodsId;
            }
        }

        public static class OperDate {
            public long time;
        }
    }
}
