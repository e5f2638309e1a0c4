/*
 * Holds one order's details laid out like OrderDetailsBean, with an order header and pay record,
 * goods and delivery record, but the header names a user rather than a shop.
 */
package com.evterel.fragment.shoppingmall.orders.entity;

import java.util.ArrayList;

public class SellerOrderDetailsBean {
	public String message;
	public Data data;
	public String state;
	
	public class Data{
		public Order order;
		public ArrayList<Goodes> goodes;
		public DeliveryInfo deliveryInfo;
		
		public class Order{
			public String area;
			public String orderId;
			public String discount;
			/**
			 * userId, shopNote, portrait and nickName take the place of OrderDetailsBean's
			 * shopName, logoUrl and shopId.
			 */
			public String userId;
			public String expressFare;
			public String shopNote;
			public String state;
			public String province;
			public String originalCost;
			public String portrait;
			public String addr;
			public String tel;
			public String note;
			public String city;
			public String createDate;
			public String assessDate;
			/**
			 * timeLength is a boxed Long and stays null when unset.
			 */
			public Long timeLength;
			public String nickName;
			public PayInfo payInfo;
			public String name;
			public class PayInfo{
				public String transactionNum;
				public String type;
				public String amount;
				public String payDate;
				public String pocketMoney;
				public String tianbao;
			}
		}
		
		/**
		 * Goodes here has no gorderId field.
		 */
		public class Goodes{
			public String goodsId;
			public String skill;
			public String newPrice;
			public String imagePath;
			public String goodsSize;
			public String material;
			public String price;
			public String name;
			public String scene;
			public String orderId;
			public String state;
		}
		
		public class DeliveryInfo{
			public String expressName;
			public String expressId;
			public String deliveryDate;
		}
	}
}
