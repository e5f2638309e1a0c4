/*
 * Holds the state string returned after posting a comment or reply.
 */
package com.evterel.fragment.artcircle.bean;

/**
 * 发表评论或回复结果
 */
public class ArtCirclePostPinglunBean {
	public String state;
}
