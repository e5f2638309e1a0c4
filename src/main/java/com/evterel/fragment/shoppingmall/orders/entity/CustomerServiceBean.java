/*
 * Holds a state, message and one page of goods records kept directly under data rather than
 * grouped into orders; every Goods field, numbers and dates included, is a String.
 */
package com.evterel.fragment.shoppingmall.orders.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**退货的商品
 * 
 * 
 *
 */
public class CustomerServiceBean implements Serializable {
	public String state;
	public String message;
	public Data data;
	
	/**
	 * Data and Goods are Serializable as well as the outer bean.
	 */
	public class Data implements Serializable{
		public int count;
		public int page;
		public int pageCount;
		public ArrayList<Goods> goods;
		
		public class Goods implements Serializable{
			public String id;
			public String amount;
			public String nickName;
			public String tianbao;
			public String backDate;
			public String state;
			public String goodsName;
			public String goodsId;
			public String showPicture;
			public String newPrice;
			public String orderGoodsId;
			public String portrait;
		}
	}
}
