/*
 * Read-only recharge record; time, amount and channel stay as the server strings.
 */
package com.evterel.fragment.me.account.selecttrade;

/**
 * 充值记录：wayOfRecharge "A" 支付宝，"B" 微信
 */
public class RechargeRecordBean {
	private String payTime;
	private String totalPay;
	private String wayOfRecharge;

	public String getPayTime() {
		return payTime;
	}

	public String getTotalPay() {
		return totalPay;
	}

	public String getWayOfRecharge() {
		return wayOfRecharge;
	}
}
