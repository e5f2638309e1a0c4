package com.evterel.fragment.shoppingmall.activity.buy.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 推荐藏品列表 */
public class RecommendCollectionBean implements Serializable{

	public String state;
	public String message;
	/**
	 * data is the list itself, with no paging wrapper.
	 */
	public ArrayList<Data> data;
	
	public class Data{
		public String goodsType;//商品类别
		public String goodsId;//商品id
		public String goodsName;//商品名称
		public String mainImage;//商品图片
		public String goodsRate;//商品折扣//0.7
		public String orgPrice;//原价 
		public String newPrice;//折后价?(保留后两位小数)
		public String browseCount;//浏览量
		public String state;//商品状态  1为热卖
	}
	
}
