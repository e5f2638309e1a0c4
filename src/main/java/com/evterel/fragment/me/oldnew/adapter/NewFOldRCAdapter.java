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
public class NewFOldRCAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public static final int TYPE_HEADER = 0;
	public static final int TYPE_NORMAL = 1;

	private ArrayList<OldnewBean.Data.Iist> mDatas;
	private Activity mActivity;
	private View mHeaderView;
	private OnItemClickListener mListener;

	public NewFOldRCAdapter(ArrayList<OldnewBean.Data.Iist> datas, Activity activity) {
		mDatas = datas;
		mActivity = activity;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		notifyItemInserted(0);
	}

	public void addMoreList(ArrayList<OldnewBean.Data.Iist> datas) {
		if (datas == null || datas.isEmpty())
			return;
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return mHeaderView != null && position == 0 ? TYPE_HEADER : TYPE_NORMAL;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			return new RecyclerView.ViewHolder(mHeaderView) {
			};
		}
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oldnew_rebate, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (getItemViewType(position) == TYPE_HEADER) {
			return;
		}
		final int pos = mHeaderView == null ? position : position - 1;
		Holder holder = (Holder) viewHolder;
		OldnewBean.Data.Iist item = mDatas.get(pos);
		ImageLoader.getInstance().displayImage(item.portrait, holder.iv_portrait, ImageLoaderUtils.getDisplayOptions());
		holder.tv_nickname.setText(item.nickName);
		holder.tv_percent.setText(item.percent);
		holder.tv_amount.setText(item.rebateAmount);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(pos);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
	}

	static class Holder extends RecyclerView.ViewHolder {
		ImageView iv_portrait;
		TextView tv_nickname;
		TextView tv_percent;
		TextView tv_amount;

		Holder(View itemView) {
			super(itemView);
			iv_portrait = (ImageView) itemView.findViewById(R.id.iv_portrait);
			tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
			tv_percent = (TextView) itemView.findViewById(R.id.tv_percent);
			tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
		}
	}
}
