/*
 * Holds the state string returned after reporting a post.
 */
package com.evterel.fragment.artcircle.bean;

/**
 * 举报动态结果
 */
public class ArtCircleReportBean {
	public String state;
}
