/*
 * Holds the single state string returned by a follow or unfollow request.
 */
package com.evterel.fragment.artcircle.bean;

/**
 * 关注/取消关注结果：sucFoc、sucFocCancle、fail、error、illegal、noLogin、none
 */
public class ArtCircleAttentionBean {
	public String state;
}
