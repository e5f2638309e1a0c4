/*
 * Holds one news comment or reply as mutable fields with getters and setters. kind tells a comment
 * (1) from a reply (2), and for a reply receId and receNick name the user being answered.
 */
package com.evterel.fragment.homepage.activity.news.bean;

/**
 * 资讯评论
 */
public class NewsCommentBean {
	private String anonymous;
	private String content;
	private String receId;//被回复人id
	private String receNick;//被回复人昵称
	/**
	 * Stored as a raw long; this bean applies no unit or formatting.
	 */
	private long commentDate;
	private String nickName;
	private String userId;
	private String portrait;
	/**
	 * Kept as a String, so compare it against "1" and "2", not against integers.
	 */
	private String kind;//1：评论，2：回复
	private String commentId;

	public void setAnonymous(String anonymous) {
		this.anonymous = anonymous;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceId() {
		return receId;
	}

	public void setReceId(String receId) {
		this.receId = receId;
	}

	public String getReceNick() {
		return receNick;
	}

	public void setReceNick(String receNick) {
		this.receNick = receNick;
	}

	public long getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(long commentDate) {
		this.commentDate = commentDate;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
}
