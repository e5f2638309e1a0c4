/*
 * Display-only grouped adapter for the works library. It supplies only the thumbnail URL, so it
 * shows no check marks, no choose-all button and no grid clicks.
 */
package com.evterel.fragment.me.myalbums.adapter;

import com.evterel.fragment.me.myalbums.activity.WorksLibraryActivity;
import com.evterel.fragment.me.myalbums.entity.LibraryWorkEntity2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 作品库：按日期(或年份)分组显示签章作品，每组一行标题加一个作品网格
 */
public class WorksLibraryAdapter extends GroupPicturesAdapter<LibraryWorkEntity2.Data.Work> {

	public WorksLibraryAdapter(WorksLibraryActivity context, LinkedHashMap<String, ArrayList<LibraryWorkEntity2.Data.Work>> map) {
		super(context, map);
	}

	@Override
	String picture(LibraryWorkEntity2.Data.Work item) {
		return item.viewPicture;
	}
}
