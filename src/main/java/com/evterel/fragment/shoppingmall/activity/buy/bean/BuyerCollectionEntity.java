/*
 * Holds a paged reply of a buyer's collected goods: state and message, then Data with integer
 * count, page and pageCount fields and a list of Good entries whose values stay strings.
 */
package com.evterel.fragment.shoppingmall.activity.buy.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**  买家所有收藏列表数据接口 */
public class BuyerCollectionEntity implements Serializable{
	
	public String state;
	public String message;
	public Data data;
	
	public class Data{
		public int count;
		public int page;
		public int pageCount;
		public ArrayList<Good> goods;
		
		public class Good{
			public String goodsId;//商品id
			public String goodsName;//商品名称
			public String mainImage;//商品图片  地址路径
			public String price;//原价 
			public String newPrice;//现价
			public String browserCount;//浏览次数
			public String state;//商品状态(0：未审核，1：销售中，2：锁定，3：已下架)
		}
		
	}

}
