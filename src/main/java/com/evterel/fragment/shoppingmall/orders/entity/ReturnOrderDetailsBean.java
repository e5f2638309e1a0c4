/*
 * Holds one order's details in the same order, goods and delivery layout as OrderDetailsBean, with
 * a few fields changed as noted below; none of its classes is Serializable.
 */
package com.evterel.fragment.shoppingmall.orders.entity;

import java.util.ArrayList;

public class ReturnOrderDetailsBean {
    public String message;
    public Data data;
    public String state;

    public class Data {
			public Order order;
			public ArrayList<Goodes> goodes;
			public DeliveryInfo deliveryInfo;

        public class Order {
						public String shopName;
						public String area;
						public String orderId;
						public String expressFare;
						public String state;
						public String province;
						/**
						 * Order carries totalPrice where OrderDetailsBean has discount and
						 * originalCost.
						 */
						public String totalPrice;
						public String logoUrl;
						public String addr;
						public String tel;
						public String note;
						public String city;
						public String createDate;
						public String shopId;
						public String assessDate;
						public Long timeLength;
						public PayInfo payInfo;
						public String name;

            /**
             * PayInfo has no pocketMoney field, unlike the other order detail beans.
             */
            public class PayInfo {
							public String transactionNum;
							public String type;
							public String amount;
							public String payDate;
							public String tianbao;
            }
        }

        public class Goodes {
							public String goodsId;
							public String skill;
							public String newPrice;
							public String imagePath;
							public String goodsSize;
							public String material;
							public String price;
							public String name;
							public String scene;
							/**
							 * gorderId is a String here but an int in OrderDetailsBean.
							 */
							public String gorderId;
							public String orderId;
							public String state;
							/**
							 * tianbao and amount are per-good fields that only this Goodes adds.
							 */
							public String tianbao;
							public String amount;
        }

        public class DeliveryInfo {
						public String expressName;
						public String expressId;
						public String deliveryDate;
        }
    }
}
