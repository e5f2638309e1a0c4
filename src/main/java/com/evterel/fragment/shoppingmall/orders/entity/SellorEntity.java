/*
 * Holds one page of orders laid out like BuyerEntity, but each order carries a user's nickName,
 * userId and portrait instead of shop fields, and every nested class is Serializable.
 */
package com.evterel.fragment.shoppingmall.orders.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**卖家订单
 * 
 * 
 *
 */
public class SellorEntity implements Serializable {
	public String state;
	public String message;
	public Data data;
	
	public class Data implements Serializable {
		public int count;
		public int page;
		public int pageCount;
		public ArrayList<OneOrder> orders;
		public class OneOrder implements Serializable {
			public String orderId;
			public long timeLength;
			public String time;
			public String nickName;
			public String state;
			public String userId;
			/**
			 * count is a String here, while BuyerEntity keeps it as an int.
			 */
			public String count;
			public float price;
			public ArrayList<Good> goods;
			public String portrait;
			public class Good implements Serializable {
				public String goodsName;
				public String image;
			}
		}
	}
}
