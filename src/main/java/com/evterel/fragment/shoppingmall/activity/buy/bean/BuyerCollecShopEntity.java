/*
 * Holds a paged list of collected shops: the reply state and message, then Data with the total
 * page count and one Shop per entry, each field kept as a string.
 */
package com.evterel.fragment.shoppingmall.activity.buy.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BuyerCollecShopEntity implements Serializable{
	public String state;
	
	public String message;
	public Data data;
	
	public class Data{
		public String totalPage;//总页数
		public ArrayList<Shop> list;
		
		public class Shop{
			public String shopId;//店铺id
			public String name;//店铺名称
			public String logoUrl;//店铺头像
			public String tradedCount;//成交量
			public String collectCount;//收藏量
			public String sellingCount;//在售量
			public String userId;
			public String browseCount;//浏览量
		}
	}

}
