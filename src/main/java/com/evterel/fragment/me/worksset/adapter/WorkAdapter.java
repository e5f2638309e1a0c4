/*
 * Drives the work grid. onAttachedToRecyclerView reads the column count, and onCreateViewHolder
 * uses it to set each picture's height. onBindViewHolder fills in the name and picture and
 * forwards taps to an optional listener. addMoreList appends a page in place to the caller's list
 * and refreshes every row. ChooseCoverAdapter reuses this class unchanged.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.fragment.me.worksset.bean.WorkBean;

import java.util.ArrayList;

/**
 * 作品集内作品的网格：方形图片 + 作品名，列数取自 GridLayoutManager
 */
public class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.Holder> {
    private ArrayList<WorkBean.Data.Works> mDatas;
    private Activity mActivity;
    private OnItemClickListener mListener;
    /**
     * Defaults to 1, so without a GridLayoutManager each picture is as tall as the screen is wide.
     */
    private int spanCount = 1;

    public WorkAdapter(ArrayList<WorkBean.Data.Works> list, Activity activity) {
        this.mDatas = list;
        this.mActivity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        this.mListener = li;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    //上拉加载更多
    public void addMoreList(ArrayList<WorkBean.Data.Works> list) {
        // A null or empty page is ignored; a non-empty page needs mDatas to be non-null.
        if (list != null && !list.isEmpty()) {
            mDatas.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Read only when the adapter is attached; a layout manager set or changed afterwards does
        // not update spanCount.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_grid, parent, false);
        // 图片为正方形，边长为屏幕宽度按列数等分
        int side = mActivity.getResources().getDisplayMetrics().widthPixels / spanCount;
        Holder holder = new Holder(layout);
        holder.worksImg.getLayoutParams().height = side;
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        WorkBean.Data.Works works = mDatas.get(position);
        holder.worksName.setText(works.name);
        Glide.with(mActivity).
                load(works.imgUrl).
                error(R.drawable.load_new_tyj).
                skipMemoryCache(false).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                into(holder.worksImg);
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
        // A null list yields zero items.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * An inner, non-static class, unlike the other holders in this package, so each holder keeps a
     * reference to its adapter.
     */
    class Holder extends RecyclerView.ViewHolder {
        ImageView worksImg;
        TextView worksName;

        Holder(View itemView) {
            super(itemView);
            worksImg = (ImageView) itemView.findViewById(R.id.worksImg);
            worksName = (TextView) itemView.findViewById(R.id.worksName);
        }
    }
}
