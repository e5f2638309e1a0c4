/*
 * RecyclerView adapter for collected work sets. onCreateViewHolder inflates a row, and the Holder
 * looks up its five views once. onBindViewHolder fills those views from mDatas and sets a click
 * that reports the row's position to an optional listener. mDatas is public, so callers may
 * replace or edit it directly and must then notify the adapter themselves.
 */
package com.evterel.fragment.attention.adapter;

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
import com.evterel.fragment.me.collect.FindcollectsetEntity;

import java.util.ArrayList;

/**
 * 关注（收藏）的作品集列表
 */
public class AttentionSetAdapter extends RecyclerView.Adapter<AttentionSetAdapter.Holder> {

    /**
     * Receives the adapter position at the moment of the tap, not the position the row was bound
     * with.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ArrayList<FindcollectsetEntity.Data.Set> mDatas;
    private final Activity mActivity;
    /**
     * May stay null, in which case taps do nothing. It can be set before or after binding because
     * the click handler reads it on every tap.
     */
    private OnItemClickListener mListener;
    private final DisplayImageOptions options;

    public AttentionSetAdapter(ArrayList<FindcollectsetEntity.Data.Set> datas, Activity activity) {
        mDatas = datas;
        mActivity = activity;
        // A missing or failed cover shows the empty work-set image.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.mipmap.workset_empty)
                .showImageForEmptyUri(R.mipmap.workset_empty).build();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's XML layout params,
        // and RecyclerView attaches the row itself.
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.item_attention_set, parent, false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        FindcollectsetEntity.Data.Set set = mDatas.get(position);
        ImageLoader.getInstance().displayImage(set.coverPath, holder.cover, options);
        holder.name.setText(set.name);
        holder.nickName.setText(set.nickName);
        holder.collect.setText("收藏 " + set.collectNum);
        holder.viewed.setText("浏览 " + set.viewedNum);
        // Each bind installs a new listener, which replaces the one left from the row's previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Read at tap time so items inserted or removed after binding don't give a
                    // stale index. If the row is being removed it can be NO_POSITION (-1), and
                    // that value is passed on as is.
                    mListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list means no items.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row instead of on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView nickName;
        final TextView collect;
        final TextView viewed;

        Holder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            name = (TextView) itemView.findViewById(R.id.tv_setname);
            nickName = (TextView) itemView.findViewById(R.id.tv_nickname);
            collect = (TextView) itemView.findViewById(R.id.tv_collect);
            viewed = (TextView) itemView.findViewById(R.id.tv_viewed);
        }
    }
}
