/*
 * Holds a paged account-record reply. Data carries page and row counts as strings, plus a list of
 * Record entries. Each Record nests a RecordTime holding a time string. Data, Record and
 * RecordTime all implement Serializable, like the outer class.
 */
package com.evterel.fragment.shoppingmall.activity.buy.bean;

import java.io.Serializable;
import java.util.List;

/** 账户流水实体类 */
public class QueryAcctRecordBean implements Serializable{
	public String state;
	public String message;
	public Data data;
	public String desc;
	
	public class Data implements Serializable{
		public String currentPage;//当前页
		public String allRow;//总行数
		public String totalPage;//总页数
		public String pageSize;//每页数量
		public List<Record> list;
		
		public class Record implements Serializable{
			public String recordId;//交易流水ID
			public String name;//交易对象名称
			public String portrait;//交易对象头像
			public RecordTime recordDate;
			public String tianbao;//天宝量
			public String orderId;//订单ID
			public String state;//交易状态
			public String type;//交易类型  1：充值，2：提现，3：支出，4：收入，
			
			public class RecordTime implements Serializable{
				public String time;
			}
		}
		
	}
}
