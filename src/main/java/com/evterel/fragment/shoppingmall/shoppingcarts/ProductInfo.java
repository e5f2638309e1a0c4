/*
 * Cart line item filled through its constructor. The cart adapter later changes the selection
 * state and the edit-mode flag through setters as boxes are ticked.
 */
package com.evterel.fragment.shoppingmall.shoppingcarts;

/**
 * 购物车中的一件商品；Id、名称与商品状态放在BaseInfo中
 */
public class ProductInfo extends BaseInfo {

	private String cartId;
	private String imageUrl;
	private String newPrice;
	private String detail;
	private String state;//选中状态 1-选中 2-未选中
	/**
	 * Boxed and may be null; the adapter tests it with Boolean.TRUE.equals, so null counts as
	 * unticked.
	 */
	private Boolean editState;//编辑状态下是否勾选
	private String orgPrice;
	private String goodsType;

	public ProductInfo(String id, String cartId, String name, String imageUrl, String newPrice, String detail,
			String state, String goodsState, Boolean editState, String orgPrice, String goodsType) {
		// Id and name are inherited fields set directly; goods state goes through the inherited
		// setter.
		this.Id = id;
		this.name = name;
		this.cartId = cartId;
		this.imageUrl = imageUrl;
		this.newPrice = newPrice;
		this.detail = detail;
		this.state = state;
		setGoodsState(goodsState);
		this.editState = editState;
		this.orgPrice = orgPrice;
		this.goodsType = goodsType;
	}

	public String getCartId() {
		return cartId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public String getDetail() {
		return detail;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Boolean getEditState() {
		return editState;
	}

	public void setEditState(Boolean editState) {
		this.editState = editState;
	}

	public String getOrgPrice() {
		return orgPrice;
	}

	public String getGoodsType() {
		return goodsType;
	}
}
