/*
 * Fills the header list from HeaderRCAdapter with invited friends. Each row shows a portrait
 * loaded by Universal Image Loader, a nickname and a formatted invite time. The base class handles
 * the header, paging and clicks, and it calls createItemHolder and bindItem here only for data
 * rows.
 */
package com.evterel.fragment.me.oldnew.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.me.oldnew.bean.BoundFriendBean;
import com.evterel.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我邀请的好友列表（第 0 项为头部）
 */
public class BoundfriendsRCAdapter extends HeaderRCAdapter<BoundFriendBean.Data.Invitedlist> {

	public BoundfriendsRCAdapter(ArrayList<BoundFriendBean.Data.Invitedlist> datas, Activity activity) {
		super(datas, activity);
	}

	@Override
	RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
		// The row is inflated against the parent for its layout params but is not attached; the
		// RecyclerView attaches it.
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_boundfriend, parent, false));
	}

	@Override
	void bindItem(RecyclerView.ViewHolder viewHolder, BoundFriendBean.Data.Invitedlist item) {
		Holder holder = (Holder) viewHolder;
		ImageLoader.getInstance().displayImage(item.portrait, holder.iv_portrait, ImageLoaderUtils.getDisplayOptions());
		holder.tv_nickname.setText(item.nickName);
		// A missing date or time shows empty text; otherwise the time string is parsed as a long,
		// which throws on non-numeric text.
		holder.tv_time.setText(item.inviteDate == null || item.inviteDate.time == null ? ""
				: MyWorkTimeUtils.GetTimeBillTime(Long.parseLong(item.inviteDate.time)));
	}

	static class Holder extends RecyclerView.ViewHolder {
		ImageView iv_portrait;
		TextView tv_nickname;
		TextView tv_time;

		Holder(View itemView) {
			super(itemView);
			iv_portrait = (ImageView) itemView.findViewById(R.id.iv_portrait);
			tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
			tv_time = (TextView) itemView.findViewById(R.id.tv_time);
		}
	}
}
