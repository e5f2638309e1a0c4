/*
 * Parsed reply with the values needed to launch the payment: app id, partner id, prepay id, nonce,
 * timestamp and signature.
 */
package com.evterel.fragment.me.account;

/**
 * 微信支付下单返回的调起支付参数
 */
public class getWxDetailBean {
	public String state;
	public Data data;
	public class Data {
		public String appId;
		public String partnerid;
		public String prepayid;
		public String noncestr;
		public String timestamp;
		public String sign;
	}
}
