/*
 * Holds a paged bill-list reply as plain data: a state string, then nested data with a page count
 * and a list of entries. Every entry field is a string, including the record time inside its own
 * nested class.
 */
package com.evterel.fragment.me.wallet;

import java.util.ArrayList;

/**
 * 账单明细（零钱、甜宝）
 */
public class BillListBean {
	public String state;
	public Data data;
	public class Data {
		public String totalPage;
		public ArrayList<List> list;
		public class List {
			public String category;
			public String type;
			public String payType;
			public String state;
			public String profile;
			public String amount;
			public RecordDate recordDate;
			public class RecordDate {
				public String time;
			}
		}
	}
}
