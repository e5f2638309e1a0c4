/*
 * Holds a badge status reply: the state string and one entry per badge, each with its id and
 * status code.
 */
package com.evterel.fragment.me.data.badge.bean;

import java.util.ArrayList;

/**
 * 艺术身份徽章状态（appQueryArtBade / appGetUserArtBade）
 */
public class OneArtBadgeEntity {
	public String state;
	public ArrayList<Data> data;
	public class Data {
		/** 0101 .. 0109 */
		public String badgeId;
		/** 0 未认证，1 审核中，2 认证通过，3 认证失败 */
		public String badgeState;
	}
}
