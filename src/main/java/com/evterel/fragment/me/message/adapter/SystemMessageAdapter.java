/*
 * Binds system notifications: the header through bindHead and the content text, with the picture
 * hidden.
 */
package com.evterel.fragment.me.message.adapter;

import android.app.Activity;
import android.view.View;

import com.evterel.fragment.me.message.bean.SysytemMessageBean;

import java.util.ArrayList;

/**
 * 系统消息列表
 */
public class SystemMessageAdapter extends MessageListAdapter<SysytemMessageBean.Data.Lists> {

	public SystemMessageAdapter(ArrayList<SysytemMessageBean.Data.Lists> list, Activity activity) {
		super(list, activity);
	}

	@Override
	void bind(ViewHolder holder, SysytemMessageBean.Data.Lists item) {
		bindHead(holder, item.portrait, item.nickName, item.action, item.createDate == null ? null : item.createDate.time);
		holder.tv_content.setText(item.content);
		holder.iv_pic.setVisibility(View.GONE);
	}
}
