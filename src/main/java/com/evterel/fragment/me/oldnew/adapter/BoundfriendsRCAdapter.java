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
public class BoundfriendsRCAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public static final int TYPE_HEADER = 0;
	public static final int TYPE_NORMAL = 1;

	private ArrayList<BoundFriendBean.Data.Invitedlist> mDatas;
	private Activity mActivity;
	private View mHeaderView;
	private OnItemClickListener mListener;

	public BoundfriendsRCAdapter(ArrayList<BoundFriendBean.Data.Invitedlist> datas, Activity activity) {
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

	public void addMoreList(ArrayList<BoundFriendBean.Data.Invitedlist> datas) {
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
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_boundfriend, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (getItemViewType(position) == TYPE_HEADER) {
			return;
		}
		final int pos = mHeaderView == null ? position : position - 1;
		Holder holder = (Holder) viewHolder;
		BoundFriendBean.Data.Invitedlist item = mDatas.get(pos);
		ImageLoader.getInstance().displayImage(item.portrait, holder.iv_portrait, ImageLoaderUtils.getDisplayOptions());
		holder.tv_nickname.setText(item.nickName);
		holder.tv_time.setText(item.inviteDate == null || item.inviteDate.time == null ? ""
				: MyWorkTimeUtils.GetTimeBillTime(Long.parseLong(item.inviteDate.time)));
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
		TextView tv_time;

		Holder(View itemView) {
			super(itemView);
			iv_portrait = (ImageView) itemView.findViewById(R.id.iv_portrait);
			tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
			tv_time = (TextView) itemView.findViewById(R.id.tv_time);
		}
	}
}
