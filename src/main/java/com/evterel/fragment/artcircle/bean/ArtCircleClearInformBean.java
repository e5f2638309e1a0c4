/*
 * Holds the state string returned when art circle messages are cleared.
 */
package com.evterel.fragment.artcircle.bean;

/**
 * 清空（删除）艺术圈消息结果
 */
public class ArtCircleClearInformBean {
	public String state;
}
