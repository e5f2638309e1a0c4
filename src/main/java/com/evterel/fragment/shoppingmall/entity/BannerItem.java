/*
 * Plain field holder for one banner: image URL, target, title and album id.
 */
package com.evterel.fragment.shoppingmall.entity;

/**
 * 首页对象模型
 */
public class BannerItem {
	
	public String imgUrl;
	public String target;
	public String title;
	public String albumId;
}
