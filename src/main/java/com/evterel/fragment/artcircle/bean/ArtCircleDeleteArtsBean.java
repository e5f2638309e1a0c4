/*
 * Holds the state string returned after a request to delete a post.
 */
package com.evterel.fragment.artcircle.bean;

/**
 * 删除动态结果
 */
public class ArtCircleDeleteArtsBean {
	public String state;
}
