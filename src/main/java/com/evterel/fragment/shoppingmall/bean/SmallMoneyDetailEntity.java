/*
 * Parsed paged reply of money records, each with profile, amount, type and a nested time string,
 * plus totalPage for the page count.
 */
package com.evterel.fragment.shoppingmall.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SmallMoneyDetailEntity {

	public String state;
	public String message;
	public Data data;

	public class Data implements Serializable {

		public ArrayList<List> list;
		public int totalPage;

		public class List implements Serializable {

			public String profile;
			public String amount;
			public String type;
			public RecordDate recordDate;

			public class RecordDate {
				public String time;
			}

		}

	}

}
