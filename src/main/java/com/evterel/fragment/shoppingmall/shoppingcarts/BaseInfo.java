/*
 * Serializable value object for an entry in the shopping cart screens, holding id, name, logo
 * path, quantity, price, type, goods state and two flags. Quantity and price are kept as strings,
 * so any arithmetic needs parsing by the caller. The id, name, logo path and selection flag are
 * protected, so subclasses such as GroupInfo can reach them directly.
 */
package com.evterel.fragment.shoppingmall.shoppingcarts;

import java.io.Serializable;

public class BaseInfo implements Serializable {

	
	protected String Id;
	protected String name;
	protected String logopath;
	protected boolean isChoosed;
	
	private String num;//数量

	private String price; // 价格
	private String type; //类型
	private String goodsState;
	private Boolean isEditGroupState;//是否是编辑下的商家分组

	

	public BaseInfo() {
		super();
	}
	/**
	 * The full constructor leaves goodsState null and isChoosed false; the no-argument one also
	 * leaves isEditGroupState null.
	 */
	public BaseInfo(String id, String name, String logopath, String num, String price,String type,
			Boolean isEditGroupState) {
		super();
		this.Id = id;
		this.name = name;
		this.logopath = logopath;
		this.num = num;
		this.price = price;
		this.type = type;
		this.isEditGroupState =  isEditGroupState;
	}

	/**
	 * Returns the boxed flag, which is null unless it was set; unboxing that null into a boolean
	 * throws NullPointerException.
	 */
	public Boolean getEditGroupState() {
		return isEditGroupState;
	}


	public void setEditGroupState(Boolean editGroupState) {
		this.isEditGroupState = editGroupState;
	}



	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getGoodsState() {
		return goodsState;
	}


	public void setGoodsState(String goodsState) {
		this.goodsState = goodsState;
	}


	public String getPrice() {
		return price;
	}


	public void setPrice(String price) {
		this.price = price;
	}


	public String getId() {
		return Id;
	}


	public void setId(String id) {
		this.Id = id;
	}

	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setLogoPath(String logoPath)
	{
		this.logopath = logoPath;
	}
	public String getLogoPath()
	{
		return logopath;
	}
	
	
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public boolean isChoosed() {
		return isChoosed;
	}
	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}


	
}
