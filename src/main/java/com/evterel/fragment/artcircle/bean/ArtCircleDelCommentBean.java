/*
 * Holds the state string returned by a comment deletion request.
 */
package com.evterel.fragment.artcircle.bean;

/**
 * 删除评论结果
 */
public class ArtCircleDelCommentBean {
	public String state;
}
