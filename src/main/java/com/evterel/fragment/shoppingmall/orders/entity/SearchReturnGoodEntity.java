/*
 * Holds a state, message and one page of goods records, each with its shop name and logo, reason,
 * express name and id, dates, prices and state, all as Strings.
 */
package com.evterel.fragment.shoppingmall.orders.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchReturnGoodEntity implements Serializable {
	public String state;
	public String message;
	public Data data;
	
	/**
	 * Data and Goods are Serializable along with the outer class.
	 */
	public class Data implements Serializable {
		public int count;
		public int page;
		public int pageCount;
		public ArrayList<Goods> goods;
		
		public class Goods implements Serializable {
			public String id;
			public String amount;
			public String logoUrl;
			public String shopName;
			public String reason;
			public String tianbao;
			public String expressName;
			public String backDate;
			public String state;
			public String newPrice;
			public String goodsName;
			public String goodsId;
			public String showPicture;
			public String expressId;
		}
	}
}
