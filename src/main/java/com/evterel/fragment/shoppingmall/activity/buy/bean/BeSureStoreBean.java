/*
 * Groups a store's name and logo with its goods. The goods are untyped maps from string keys to
 * objects rather than BeSureProductBean instances, so readers must know the keys and cast each
 * value.
 */
package com.evterel.fragment.shoppingmall.activity.buy.bean;

import java.util.ArrayList;
import java.util.Map;

/** 确认订单页面中的一个店铺及其藏品 */
public class BeSureStoreBean {
	private String storeName;
	private String storeLogo;
	private ArrayList<Map<String, Object>> goodsList;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreLogo() {
		return storeLogo;
	}

	public void setStoreLogo(String storeLogo) {
		this.storeLogo = storeLogo;
	}

	public ArrayList<Map<String, Object>> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<Map<String, Object>> goodsList) {
		this.goodsList = goodsList;
	}
}
