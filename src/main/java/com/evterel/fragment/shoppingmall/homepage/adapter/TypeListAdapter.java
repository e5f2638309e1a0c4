/*
 * Reuses UpWallListAdapter unchanged: the same row layout and binding, with the activity and list
 * passed straight through.
 */
package com.evterel.fragment.shoppingmall.homepage.adapter;

import android.app.Activity;

import com.evterel.fragment.shoppingmall.adapter.UpWallListAdapter;
import com.evterel.fragment.shoppingmall.entity.HoritainalListItem;

import java.util.ArrayList;

/**
 * 商城首页分类、场景横向列表的适配器：每项一张图片和一个标题
 */
public class TypeListAdapter extends UpWallListAdapter {

	public TypeListAdapter(Activity activity, ArrayList<HoritainalListItem> list) {
		super(activity, list);
	}
}
