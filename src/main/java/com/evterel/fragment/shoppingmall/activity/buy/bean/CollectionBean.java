/*
 * Plain holder for an item that failed reservation. AlreadySaleAdapter shows collectionName, loads
 * collectionImg and passes collState to stateText.
 */
package com.evterel.fragment.shoppingmall.activity.buy.bean;

/** 提交订单时已被抢空的藏品（create 返回 reserveFail） */
public class CollectionBean {
	private String collectionId;
	private String collectionImg;
	private String collectionName;
	/**
	 * stateText gives "2", "3" and "4" their own texts; any other value, including null, shows the
	 * sold-out text.
	 */
	private String collState;

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public String getCollectionImg() {
		return collectionImg;
	}

	public void setCollectionImg(String collectionImg) {
		this.collectionImg = collectionImg;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public String getCollState() {
		return collState;
	}

	public void setCollState(String collState) {
		this.collState = collState;
	}
}
