/*
 * Binds favourite notifications: the header through bindHead, the content text, and the picture at
 * imgPath. The picture is hidden when the path is null or empty and made visible again otherwise,
 * because a reused row may have hidden it.
 */
package com.evterel.fragment.me.message.adapter;

import android.app.Activity;
import android.view.View;

import com.evterel.fragment.me.message.bean.ShouMessageImgBean;
import com.evterel.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 收藏消息列表
 */
public class ShouMessageAdapter extends MessageListAdapter<ShouMessageImgBean.Data.Lists> {

	public ShouMessageAdapter(ArrayList<ShouMessageImgBean.Data.Lists> list, Activity activity) {
		super(list, activity);
	}

	@Override
	void bind(ViewHolder holder, ShouMessageImgBean.Data.Lists item) {
		bindHead(holder, item.portrait, item.nickName, item.action, item.createDate == null ? null : item.createDate.time);
		holder.tv_content.setText(item.content);
		if (item.imgPath == null || item.imgPath.length() == 0) {
			holder.iv_pic.setVisibility(View.GONE);
		} else {
			holder.iv_pic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.imgPath, holder.iv_pic, ImageLoaderUtils.getDisplayOptions());
		}
	}
}
