/*
 * Holds a goods search reply: state and message, then Data with integer page, pageCount and count
 * fields and a list of Good entries whose price, rate, count and state fields are strings.
 */
package com.evterel.fragment.shoppingmall.activity.buy.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 搜索商品返回数据接口 */
public class SearchShopResultBean implements Serializable{
	public String state;
	public String message;
	public Data data;
	
	public class Data{
		public int page;
		public int pageCount;
		public int count;
		public ArrayList<Good> goods;
		
		public class Good{
			public String goodsType;
			public String goodsId;
			public String goodsName;
			public String mainImage;
			public String goodsRate;
			public String orgPrice;
			public String newPrice;
			public String browseCount;
			public String state;
		}
	}
}
