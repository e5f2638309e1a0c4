/*
 * Holds a parsed reply with state, desc and message, plus a data block carrying one goods record
 * and a list of its extra images.
 */
package com.evterel.fragment.shoppingmall.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DetaileBean {

	public String state;
	public String desc;
	public String message;
	public Data data;

	public class Data implements Serializable {

		public GoodsInfos goodsInfos;
		/**
		 * One entry per extra image, each with its own id, URL and description.
		 */
		public ArrayList<ExtraImages> extraImages;

		public class GoodsInfos implements Serializable{

			public String goodsId;
			public String goodsName;
			public String firstClass;
			public String threeClass;
			public String scene;
			public String viewPicture;
			public String worksYear;
			public String height;
			public String width;
			public String authorName;

		}

		public class ExtraImages implements Serializable {

			public String imageId;
			public String imgUrl;
			public String imageDes;

		}

	}

}
