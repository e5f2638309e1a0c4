/*
 * Parsed order: a state plus total price, creation time and order id, all as strings.
 */
package com.evterel.fragment.me.account;

/**
 * 充值下单（rechargeDispatchCenter）返回的订单
 */
public class RechargeOrderBean {
	public String state;
	public Data data;
	public class Data {
		public String totalPrice;
		public String createTime;
		public String orderId;
	}
}
