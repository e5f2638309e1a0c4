/*
 * One shipping address, Serializable so the whole record can travel as an Intent extra from the
 * list screen to the edit screen. The list screen shows the name, phone and address_address. The
 * edit screen fills its fields from province, city, area, detile and post.
 */
package com.evterel.fragment.shoppingmall.activity.buy.bean;

import java.io.Serializable;

/** 买家收货地址（getReceive 返回的一条） */
public class AddressManagement implements Serializable {
	private String mprovince;
	private String mcity;
	private String marea;
	private String address_post;
	/** 街道门牌等详细地址 */
	private String address_detile;
	/** 省市区与详细地址拼成的完整地址 */
	private String address_address;
	/** 服务器的 state：是否默认地址 */
	private String address_defalt;
	private String address_personphone;
	private String address_personname;
	/**
	 * Sent as receiveId in set-default, edit and delete requests.
	 */
	private String addressId;

	public String getMprovince() {
		return mprovince;
	}

	public void setMprovince(String mprovince) {
		this.mprovince = mprovince;
	}

	public String getMcity() {
		return mcity;
	}

	public void setMcity(String mcity) {
		this.mcity = mcity;
	}

	public String getMarea() {
		return marea;
	}

	public void setMarea(String marea) {
		this.marea = marea;
	}

	public String getAddress_post() {
		return address_post;
	}

	public void setAddress_post(String address_post) {
		this.address_post = address_post;
	}

	public String getAddress_detile() {
		return address_detile;
	}

	public void setAddress_detile(String address_detile) {
		this.address_detile = address_detile;
	}

	public String getAddress_address() {
		return address_address;
	}

	public void setAddress_address(String address_address) {
		this.address_address = address_address;
	}

	public String getAddress_defalt() {
		return address_defalt;
	}

	public void setAddress_defalt(String address_defalt) {
		this.address_defalt = address_defalt;
	}

	public String getAddress_personphone() {
		return address_personphone;
	}

	public void setAddress_personphone(String address_personphone) {
		this.address_personphone = address_personphone;
	}

	public String getAddress_personname() {
		return address_personname;
	}

	public void setAddress_personname(String address_personname) {
		this.address_personname = address_personname;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
}
