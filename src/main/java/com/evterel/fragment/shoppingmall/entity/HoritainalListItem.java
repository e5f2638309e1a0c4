/*
 * Pairs a drawable resource id with a title and album id for one list row.
 */
package com.evterel.fragment.shoppingmall.entity;

/**
 * 界面对象模型
 */
public class HoritainalListItem {
	
	public int imgRes;
	public String title;
	public String albumId;
}
