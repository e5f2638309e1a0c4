/*
 * Binds follow notifications into the shared message row. Only portrait, nickname, action and time
 * are shown, a missing createDate leaves the time blank, and the content text and picture are
 * hidden.
 */
package com.evterel.fragment.me.message.adapter;

import android.app.Activity;
import android.view.View;

import com.evterel.fragment.me.message.bean.FocuseMessageBean;

import java.util.ArrayList;

/**
 * 关注消息列表
 */
public class FocuseMessageAdapter extends MessageListAdapter<FocuseMessageBean.Data.Lists> {

	public FocuseMessageAdapter(ArrayList<FocuseMessageBean.Data.Lists> list, Activity activity) {
		super(list, activity);
	}

	@Override
	void bind(ViewHolder holder, FocuseMessageBean.Data.Lists item) {
		bindHead(holder, item.portrait, item.nickName, item.action, item.createDate == null ? null : item.createDate.time);
		holder.tv_content.setVisibility(View.GONE);
		holder.iv_pic.setVisibility(View.GONE);
	}
}
