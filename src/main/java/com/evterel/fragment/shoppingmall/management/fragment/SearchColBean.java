/*
 * Holder of the seller's own search results. Besides the page count, data carries a count field.
 * Each item lists image path, three class fields, size, price and a state. It is the only goods
 * holder in this package with setState, so an item's state can be changed in place after parsing.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import java.util.ArrayList;

/** 卖家搜索自己的藏品（searchGoodsInfo 返回数据） */
public class SearchColBean {
    public String state;
    public Data data;

    public static class Data {
        public int count;
        public int pageCount;
        public ArrayList<Goods> goods;

        public static class Goods {
            public String goodsId;
            public String imagePath;
            public String goodsName;
            public String wClass;
            public String sClass;
            public String fClass;
            public String size;
            public String price;
            public String state;

            public String getGoodsId() {
                return goodsId;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }
        }
    }
}
