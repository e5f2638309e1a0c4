/*
 * Same square image grid adapter as MyGridView; it only passes the activity and path list up.
 */
package com.evterel.fragment.artcircle.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 动态详情里的图片九宫格，与列表里的 MyGridView 相同
 */
public class MyDetailGridView extends MyGridView {

	public MyDetailGridView(Activity activity, ArrayList<String> blogPaths) {
		super(activity, blogPaths);
	}
}
