/*
 * Serializable holder for one product list item: picture, name, id and material strings plus a
 * draft flag, reached only through getters and setters.
 */
package com.evterel.fragment.shoppingmall.bean;

import java.io.Serializable;

public class PicAndfontBean implements Serializable {
	private String pic;//图片
	private String wenzi;//产品名称
	private String infoId;//商品id
	private String wenziFirst; //产品的材质
	/**
	 * Defaults to false until setIsAddDraw is called; its getter uses the get prefix rather than
	 * is.
	 */
	private boolean isAddDraw;// 是否添加到草稿箱
	
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getWenzi() {
		return wenzi;
	}
	public void setWenzi(String wenzi) {
		this.wenzi = wenzi;
	}
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
	public void setWenziFirst(String wenziFirst) {
		this.wenziFirst = wenziFirst;
	}
	public String getWenziFirst() {
		return wenziFirst;
	}
	public void setIsAddDraw(boolean isAddDraw) {
		this.isAddDraw = isAddDraw;
	}
	public boolean getIsAddDraw() {
		return isAddDraw;
	}
}
