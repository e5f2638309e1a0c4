/*
 * Drives a non-selectable grid of one day's works. Each item shows the work's name and picture,
 * and a tap reports its position to an optional listener. DayIdentityWorkAdapter extends it
 * without changes.
 */
package com.evterel.fragment.me.worksset.adapter;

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
import com.evterel.fragment.me.worksset.bean.DaySignworkentity;

import java.util.ArrayList;

/**
 * 某一天的签章作品网格：作品图 + 作品名
 */
public class DaySignWorkAdapter extends RecyclerView.Adapter<DaySignWorkAdapter.Holder> {
    private ArrayList<DaySignworkentity.Data.GroupInfo> mDatas;
    private Activity mActivity;
    private OnItemClickListener mListener;

    public DaySignWorkAdapter(ArrayList<DaySignworkentity.Data.GroupInfo> list, Activity activity) {
        this.mDatas = list;
        this.mActivity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        this.mListener = li;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        DaySignworkentity.Data.GroupInfo info = mDatas.get(position);
        holder.worksName.setText(info.worksName);
        // Unlike the selectable grid, the picture URL is loaded as it is, with no null check and
        // no URL rewrite.
        Glide.with(mActivity).load(info.viewPicture).error(R.drawable.load_new_tyj).skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.worksImg);
        // The click listener is replaced on each bind, so a recycled view reports the position it
        // was last bound to.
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
     * Static and holding only views, so a holder keeps no reference to the adapter.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView worksImg;
        TextView worksName;

        Holder(View itemView) {
            super(itemView);
            worksImg = (ImageView) itemView.findViewById(R.id.worksImg);
            worksName = (TextView) itemView.findViewById(R.id.worksName);
        }
    }
}
