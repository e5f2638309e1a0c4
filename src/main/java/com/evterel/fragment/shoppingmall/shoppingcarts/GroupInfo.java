/*
 * Group-level cart entry with the same fields as BaseInfo; both constructors just delegate to the
 * parent.
 */
package com.evterel.fragment.shoppingmall.shoppingcarts;

public class GroupInfo extends BaseInfo {

	public GroupInfo() {
	}

	public GroupInfo(String id, String name, String logopath, String num, String price,String type,
			Boolean isEditGroupState) {
		super(id, name, logopath, num, price,type, isEditGroupState);
	}
}
