/*
 * RecyclerView adapter for a user's collections. Each item shows the collection name, its work
 * count with a suffix, and a cover loaded with cached RGB_565 options that fall back to an
 * empty-collection image. Clicks go to an optional listener as the item's current adapter
 * position, and addMoreList appends a page to the shared list and redraws everything.
 */
package com.evterel.fragment.artcircle.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.bean.PersonBean;

import java.util.ArrayList;

/**
 * 个人主页横向的作品集列表
 */
public class PersonWorkAdapter extends RecyclerView.Adapter<PersonWorkAdapter.Holder> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private final ArrayList<PersonBean.Data.Sets> mDatas;
	private final Activity mActivity;
	private OnItemClickListener mListener;
	private final DisplayImageOptions options;

	/**
	 * 列表按引用保存，加载更多时追加到调用者的同一个列表里
	 */
	public PersonWorkAdapter(ArrayList<PersonBean.Data.Sets> datas, Activity activity, String userId) {
		mDatas = datas;
		mActivity = activity;
		// The same fallback image covers a failed load and a null or empty cover address. RGB_565
		// halves bitmap memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.mipmap.workset_empty)
				.showImageForEmptyUri(R.mipmap.workset_empty).build();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	// 添加加载更多数据
	public void addMoreList(ArrayList<PersonBean.Data.Sets> list) {
		// A null or empty page changes nothing and skips the redraw.
		if (list != null && !list.isEmpty()) {
			mDatas.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout = LayoutInflater.from(mActivity).inflate(R.layout.item_person_work, parent, false);
		return new Holder(layout);
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		PersonBean.Data.Sets set = mDatas.get(position);
		holder.name.setText(set.name);
		holder.count.setText(set.worksNum + "件作品");
		ImageLoader.getInstance().displayImage(set.coverPath, holder.cover, options);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The position is read at click time, so earlier inserts or removals do not
					// give a stale index. It can be NO_POSITION (-1) while the item is being
					// removed.
					mListener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final ImageView cover;
		final TextView name;
		final TextView count;

		Holder(View itemView) {
			super(itemView);
			cover = (ImageView) itemView.findViewById(R.id.iv_cover);
			name = (TextView) itemView.findViewById(R.id.tv_name);
			count = (TextView) itemView.findViewById(R.id.tv_count);
		}
	}
}
