/*
 * Base RecyclerView adapter with an optional header view at position 0, followed by the data rows.
 * Subclasses only create and fill data-row holders. This class maps adapter positions to list
 * indices, appends pages and forwards row clicks.
 */
package com.evterel.fragment.me.oldnew.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 带头部的列表（第 0 项为头部）：分页追加、点击回调；列表项由子类创建和填写
 */
public abstract class HeaderRCAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public static final int TYPE_HEADER = 0;
	public static final int TYPE_NORMAL = 1;

	/**
	 * The caller's list is kept rather than copied, so addMoreList also grows the list that the
	 * caller holds.
	 */
	private ArrayList<T> mDatas;
	private Activity mActivity;
	private View mHeaderView;
	private OnItemClickListener mListener;

	HeaderRCAdapter(ArrayList<T> datas, Activity activity) {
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

	public void addMoreList(ArrayList<T> datas) {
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
			// ViewHolder is abstract, so an empty anonymous subclass wraps the header view.
			return new RecyclerView.ViewHolder(mHeaderView) {
			};
		}
		return createItemHolder(parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (getItemViewType(position) == TYPE_HEADER) {
			return;
		}
		// With a header, adapter position 3 maps to list index 2; without one, the index equals
		// the position.
		final int pos = mHeaderView == null ? position : position - 1;
		bindItem(viewHolder, mDatas.get(pos));
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The listener gets the list index captured at bind time, not the adapter
					// position.
					mListener.onItemClick(pos);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
	}

	abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent);

	abstract void bindItem(RecyclerView.ViewHolder holder, T item);
}
