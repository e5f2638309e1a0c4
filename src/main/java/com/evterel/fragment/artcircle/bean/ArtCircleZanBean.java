/*
 * Holds the state string returned by a like or unlike request.
 */
package com.evterel.fragment.artcircle.bean;

/**
 * 点赞/取消点赞结果：sucLike、sucLikeCancle、fail、error、illegal、noLogin
 */
public class ArtCircleZanBean {
	public String state;
}
