/*
 * Holds a state, message and one page of orders laid out like BuyerEntity, with shop details,
 * price, count and goods for each order.
 */
package com.evterel.fragment.shoppingmall.orders.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BuyerReturnGoodEntity implements Serializable {
	public String state;
	public String message;
	public Data data;
	
	public class Data{
		public int count;
		public int page;
		public int pageCount;
		public ArrayList<OneOrder> orders;
		public class OneOrder{
			public String orderId;
			public long timeLength;
			public String time;
			public String shopName;
			public String shopId;
			public String state;
			public int count;
			public float price;
			public ArrayList<Good> goods;
			public String shopLogo;
			public class Good{
				public String goodsName;
				public String image;
				/**
				 * goodsOrderId is the only field this Good adds over BuyerEntity's Good.
				 */
				public String goodsOrderId;
			}
		}
	}
}
