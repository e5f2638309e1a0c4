/*
 * Binds comment and like notifications, told apart by the type string given at construction:
 * "ping" shows the content text and any other value hides it. The picture shows the first entry of
 * the imgPath list and is hidden when that list is null or empty.
 */
package com.evterel.fragment.me.message.adapter;

import android.app.Activity;
import android.view.View;

import com.evterel.fragment.me.message.bean.MessageImgBean;
import com.evterel.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 评论、点赞消息列表
 */
public class SundryMessageAdapter extends MessageListAdapter<MessageImgBean.Data.Lists> {
	/** ping 评论，dian 点赞 */
	private String mType;

	public SundryMessageAdapter(ArrayList<MessageImgBean.Data.Lists> list, Activity activity, String type) {
		super(list, activity);
		mType = type;
	}

	@Override
	void bind(ViewHolder holder, MessageImgBean.Data.Lists item) {
		bindHead(holder, item.portrait, item.nickName, item.action, item.createDate == null ? null : item.createDate.time);
		// 点赞消息没有文字内容
		if ("ping".equals(mType)) {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText(item.content);
		} else {
			holder.tv_content.setVisibility(View.GONE);
		}
		// Visibility is set in both branches because a reused row keeps the previous item's state.
		if (item.imgPath == null || item.imgPath.isEmpty()) {
			holder.iv_pic.setVisibility(View.GONE);
		} else {
			holder.iv_pic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.imgPath.get(0), holder.iv_pic, ImageLoaderUtils.getDisplayOptions());
		}
	}
}
