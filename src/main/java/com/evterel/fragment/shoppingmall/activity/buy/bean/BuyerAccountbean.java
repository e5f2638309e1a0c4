/*
 * Holds an account reply: state, message, desc, and a Data part with tianbao and amount strings.
 */
package com.evterel.fragment.shoppingmall.activity.buy.bean;

import java.io.Serializable;

/**   买家账户信息 */
public class BuyerAccountbean implements Serializable{
	public String state;
	public String message;
	public Data data;
	public String desc;
	
	public class Data {
		public String tianbao;
		public String amount;
	}
	
	
}
