/*
 * Plain holder of one item on the order confirmation page: image, name, fClass, current price,
 * orgPrice and collectionId. Both prices are kept as strings, so any arithmetic on them needs
 * parsing first.
 */
package com.evterel.fragment.shoppingmall.activity.buy.bean;

/** 确认订单页面中的一件藏品 */
public class BeSureProductBean {
	private String productImg;
	private String productName;
	private String fClass;
	private String price;
	private String orgPrice;
	private String collectionId;

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getfClass() {
		return fClass;
	}

	public void setfClass(String fClass) {
		this.fClass = fClass;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrgPrice() {
		return orgPrice;
	}

	public void setOrgPrice(String orgPrice) {
		this.orgPrice = orgPrice;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}
}
