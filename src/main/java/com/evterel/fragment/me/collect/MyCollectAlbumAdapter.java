/*
 * Binds a list of collected sets to grid cells in a RecyclerView. Each cell shows the set's name,
 * the owner's nickname and a cover image, which Glide loads when a cover path exists; otherwise a
 * fixed placeholder is shown. Clicks are passed as the bound position to a listener registered
 * through setOnItemClickListener, and with no listener registered a click does nothing. The list
 * is held by reference in the public mDatas, so a caller that changes it must notify the adapter.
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
 * 我收藏的作品集（网格）
 */
public class MyCollectAlbumAdapter extends RecyclerView.Adapter<MyCollectAlbumAdapter.Holder> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Public and shared with the caller; getItemCount reads its size directly, so it must not be
	 * null.
	 */
	public ArrayList<FindcollectsetEntity.Data.Set> mDatas;
	private Activity mActivity;
	private OnItemClickListener mListener;

	public MyCollectAlbumAdapter(ArrayList<FindcollectsetEntity.Data.Set> datas, Activity activity) {
		mDatas = datas;
		mActivity = activity;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_collect_set, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, final int position) {
		FindcollectsetEntity.Data.Set set = mDatas.get(position);
		holder.tv_name.setText(set.name);
		holder.tv_nickname.setText(set.nickName);
		// A null path shows the local empty-set image; a non-null path that fails to load shows
		// the error drawable instead, and DiskCacheStrategy.ALL caches both the source and the
		// resized image on disk.
		if (set.coverPath != null) {
			Glide.with(mActivity).load(set.coverPath).error(R.drawable.load_new_tyj)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_cover);
		} else {
			holder.iv_cover.setImageResource(R.mipmap.workset_empty);
		}
		// The listener is read at click time, so one set after binding still receives clicks; the
		// position passed is the one captured when the cell was bound.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	/**
	 * Holds the three views found once per inflated cell, so binding skips findViewById.
	 */
	static class Holder extends RecyclerView.ViewHolder {
		ImageView iv_cover;
		TextView tv_name;
		TextView tv_nickname;

		Holder(View itemView) {
			super(itemView);
			iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
		}
	}
}
