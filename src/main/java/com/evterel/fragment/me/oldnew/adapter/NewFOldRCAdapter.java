/*
 * Fills the header list from HeaderRCAdapter with rebate rows, each showing a portrait, nickname,
 * percent and rebate amount. HeaderRCAdapter owns the header, paging and click handling, and it
 * calls these two methods only for data rows.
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
import com.evterel.fragment.me.oldnew.bean.OldnewBean;
import com.evterel.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 一荐千金返利列表（第 0 项为头部）
 */
public class NewFOldRCAdapter extends HeaderRCAdapter<OldnewBean.Data.Iist> {

	public NewFOldRCAdapter(ArrayList<OldnewBean.Data.Iist> datas, Activity activity) {
		super(datas, activity);
	}

	@Override
	RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
		// The row is inflated against the parent for its layout params without being attached; the
		// RecyclerView attaches it.
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oldnew_rebate, parent, false));
	}

	@Override
	void bindItem(RecyclerView.ViewHolder viewHolder, OldnewBean.Data.Iist item) {
		Holder holder = (Holder) viewHolder;
		ImageLoader.getInstance().displayImage(item.portrait, holder.iv_portrait, ImageLoaderUtils.getDisplayOptions());
		holder.tv_nickname.setText(item.nickName);
		// The percent and amount are shown exactly as given, with no formatting.
		holder.tv_percent.setText(item.percent);
		holder.tv_amount.setText(item.rebateAmount);
	}

	static class Holder extends RecyclerView.ViewHolder {
		ImageView iv_portrait;
		TextView tv_nickname;
		TextView tv_percent;
		TextView tv_amount;

		/**
		 * The four views are looked up once here, so binding a recycled row does not search the
		 * view tree again.
		 */
		Holder(View itemView) {
			super(itemView);
			iv_portrait = (ImageView) itemView.findViewById(R.id.iv_portrait);
			tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
			tv_percent = (TextView) itemView.findViewById(R.id.tv_percent);
			tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
		}
	}
}
