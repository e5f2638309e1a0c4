/*
 * Binds invitation notifications into the shared message row. Only the header fields are shown, a
 * missing createDate leaves the time blank, and the content and picture are hidden.
 */
package com.evterel.fragment.me.message.adapter;

import android.app.Activity;
import android.view.View;

import com.evterel.fragment.me.message.bean.InviteBean;

import java.util.ArrayList;

/**
 * 邀请消息列表
 */
public class MessageAdapter extends MessageListAdapter<InviteBean.Data.Lists> {

	public MessageAdapter(ArrayList<InviteBean.Data.Lists> list, Activity activity) {
		super(list, activity);
	}

	@Override
	void bind(ViewHolder holder, InviteBean.Data.Lists item) {
		bindHead(holder, item.portrait, item.nickName, item.action, item.createDate == null ? null : item.createDate.time);
		holder.tv_content.setVisibility(View.GONE);
		holder.iv_pic.setVisibility(View.GONE);
	}
}
