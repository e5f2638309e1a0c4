/*
 * Parsed paged order reply: state and message, plus data with page numbers, a total count and a
 * list of orders, each holding shop, time, state, price and count fields.
 */
package com.evterel.fragment.shoppingmall.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ReturnGoodEntity implements Serializable {
	
	public String state;
	public String message;
	public Data data;

	public class Data {

		public int page;
		public int pageCount;
		public int count;
		public ArrayList<OneOrder> orders;

		public class OneOrder {
			public String shopId;
			public String shopName;
			public String shopLogo;
			public String orderId;
			public long timeLength;
			public String time;
			public String state;
			public float price;
			public int count;
		}

	}

}
