/*
 * A plain holder for one account message, with every field kept as text. ShopAccountMessageAdapter
 * displays time, type, content, order time and the image URL.
 */
package com.evterel.fragment.shoppingmall.activity.sell.bean;

/**
 * 账户消息：messageState 1 钱到账了 2 退款 3 扣服务费
 */
public class ShopAccountMessBean {
	/**
	 * Kept as a string code; the adapter shown never reads it.
	 */
	private String messageState;
	private String messageContent;
	private String messageType;
	/**
	 * An image URL passed to ImageLoader.displayImage.
	 */
	private String messageImg;
	private String orderTime;
	private String time;

	public String getMessageState() {
		return messageState;
	}

	public void setMessageState(String messageState) {
		this.messageState = messageState;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageImg() {
		return messageImg;
	}

	public void setMessageImg(String messageImg) {
		this.messageImg = messageImg;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
