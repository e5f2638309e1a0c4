/*
 * Holds one popup entry's title; the context argument is not kept.
 */
package com.evterel.fragment.me.worksset.utils;

import android.content.Context;

/**
 * 标题栏弹窗（TitlePopup）中的一项
 */
public class ActionItem {
	public CharSequence mTitle;

	public ActionItem(Context context, String title) {
		this.mTitle = title;
	}
}
