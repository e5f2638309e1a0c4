/*
 * Read-only consumption record; time, amount and purpose stay as the server strings.
 */
package com.evterel.fragment.me.account.selecttrade;

/**
 * 消费记录
 */
public class TradeSelectBean {
	private String payTime;
	private String totalPay;
	private String payPurpose;

	public String getPayTime() {
		return payTime;
	}

	public String getTotalPay() {
		return totalPay;
	}

	public String getPayPurpose() {
		return payPurpose;
	}
}
