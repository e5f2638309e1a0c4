/*
 * Parsed recharge result: a state plus the phone number and total fee, both as strings.
 */
package com.evterel.fragment.me.account;

/**
 * 充值结果查询（微信 wxPaySuccessQuery / 支付宝 appSuccessRequest）
 */
public class PaySuccessBean {
	public String state;
	public Data data;
	public class Data {
		public String phoneNumber;
		public String totalFee;
	}
}
