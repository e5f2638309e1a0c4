/*
 * Holds one comment as eleven public fields: ids, nicknames, portrait, level, date, content, like
 * state and like count. Each field also has a getter and a setter. Because the class is
 * Serializable, a whole comment can be passed between components.
 */
package com.evterel.fragment.me.worksset.bean;

import java.io.Serializable;

public class WorksPingLunBean implements Serializable{
	public String fnUserId;
	/**
	 * This is the only numeric field, and it is kept as a raw long with no conversion here.
	 */
	public long cDate;
	public String cLevel;
	public String cUserId;
	public String cUserNickName;
	public String cUserPortrait;// 用户头像地址
	public String fuNickName;
	public String likeState;
	public String commentId;
	public String content;
	/**
	 * The like count is stored as a String, so callers must parse it before doing any arithmetic.
	 */
	public String likesNum;
	/**
	 * Accessor names keep the field's lowercase second letter, as in getcDate and setcUserId.
	 */
	public String getFnUserId() {
		return fnUserId;
	}
	public void setFnUserId(String fnUserId) {
		this.fnUserId = fnUserId;
	}
	public long getcDate() {
		return cDate;
	}
	public void setcDate(long cDate) {
		this.cDate = cDate;
	}
	public String getcLevel() {
		return cLevel;
	}
	public void setcLevel(String cLevel) {
		this.cLevel = cLevel;
	}
	public String getcUserId() {
		return cUserId;
	}
	public void setcUserId(String cUserId) {
		this.cUserId = cUserId;
	}
	public String getcUserNickName() {
		return cUserNickName;
	}
	public void setcUserNickName(String cUserNickName) {
		this.cUserNickName = cUserNickName;
	}
	public String getcUserPortrait() {
		return cUserPortrait;
	}
	public void setcUserPortrait(String cUserPortrait) {
		this.cUserPortrait = cUserPortrait;
	}
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFuNickName() {
		return fuNickName;
	}
	public void setFuNickName(String fuNickName) {
		this.fuNickName = fuNickName;
	}
	public String getLikeState() {
		return likeState;
	}
	public void setLikeState(String likeState) {
		this.likeState = likeState;
	}
	public String getLikesNum() {
		return likesNum;
	}
	public void setLikesNum(String likesNum) {
		this.likesNum = likesNum;
	}
	
}
