/*
 * A plain mutable holder pairing one image path with its description text; both fields stay null
 * until their setters are called.
 */
package com.evterel.fragment.shoppingmall.activity.buy.bean;

/** 藏品详情中的一张图片及其说明 */
public class CollectionDetailBean {
	private String imgPath;
	private String des;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
