/*
 * Binds collected works to grid cells that show a name and an image, reports taps by position, and
 * appends further pages through addMoreList.
 */
package com.evterel.fragment.me.collect;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;

import java.util.ArrayList;

/**
 * 我收藏的作品（两列网格）
 */
public class MeCollectOpusAdapter extends RecyclerView.Adapter<MeCollectOpusAdapter.Holder> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private ArrayList<MeCollectOpusBean.DataBean.WorksCollList> mDatas;
	private Activity mActivity;
	private OnItemClickListener mListener;

	public MeCollectOpusAdapter(ArrayList<MeCollectOpusBean.DataBean.WorksCollList> datas, Activity activity) {
		// Keeps the caller's list itself, so addMoreList also grows the caller's list, and that
		// list must not be null.
		mDatas = datas;
		mActivity = activity;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** 上拉加载的下一页接在后面 */
	public void addMoreList(ArrayList<MeCollectOpusBean.DataBean.WorksCollList> datas) {
		// A null or empty page is ignored, leaving both the list and the view untouched.
		if (datas == null || datas.isEmpty())
			return;
		mDatas.addAll(datas);
		// Rebinds every item, even though only the tail changed.
		notifyDataSetChanged();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_collect_opus, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, final int position) {
		MeCollectOpusBean.DataBean.WorksCollList works = mDatas.get(position);
		holder.tv_name.setText(works.name);
		// Shows load_new_tyj when the image fails, and caches both the source and the resized
		// images on disk.
		Glide.with(mActivity).load(works.imgUrl).error(R.drawable.load_new_tyj)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_pic);
		// The captured position stays valid because this adapter only appends items.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, taps do nothing.
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		ImageView iv_pic;
		TextView tv_name;

		Holder(View itemView) {
			super(itemView);
			// Views are looked up once per holder, not on every bind.
			iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
}
