/*
 * Response holding a message, a state string and the list of album templates, each with cover URL,
 * name and id.
 */
package com.evterel.fragment.me.myhuace.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明:相册模板列表实体类
 */
public class MyMoBanEntity implements Serializable {
	public String message;
	public String state;
	public ArrayList<Data> data;

	public class Data {
		/** 模板封面 */
		public String coverUrl;
		/** 模板名称 */
		public String layoutName;
		/** 模板id */
		public String layoutId;
	}
}
