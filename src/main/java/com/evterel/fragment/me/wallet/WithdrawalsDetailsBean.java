/*
 * Holds a withdrawal-detail reply as plain data: a state, plus account number, amount, commission
 * and an expected time, all as strings.
 */
package com.evterel.fragment.me.wallet;

/**
 * 提现详情（queryWithdrawAli）
 */
public class WithdrawalsDetailsBean {
	public String state;
	public Data data;
	public class Data {
		public ExpectDate expectDate;
		public String accountNum;
		public String amount;
		public String commission;
		public class ExpectDate {
			public String time;
		}
	}
}
