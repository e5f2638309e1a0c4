/*
 * Lists PersonBean sets with cover, name and work count, using ChooseWorkSetAdapter's Holder and
 * item layout. addMoreList appends a further page to the same list object and refreshes every row.
 * Taps report the position to an optional listener.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.fragment.artcircle.bean.PersonBean;

import java.util.ArrayList;

/**
 * 发布作品时选择所属作品集的列表：封面、名称、作品数
 */
public class ChooseZuoPinJiAdapter extends RecyclerView.Adapter<ChooseWorkSetAdapter.Holder> {
    private ArrayList<PersonBean.Data.Sets> mDatas;
    private Activity mActivity;
    private OnItemClickListener mListener;

    public ChooseZuoPinJiAdapter(ArrayList<PersonBean.Data.Sets> list, Activity activity) {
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
    public void addMoreList(ArrayList<PersonBean.Data.Sets> list) {
        // A null or empty page is ignored and triggers no refresh; a non-empty page needs mDatas
        // to be non-null, since it is appended to in place.
        if (list != null && !list.isEmpty()) {
            // Modifies the list passed to the constructor, so the caller's list gains the new
            // items too.
            mDatas.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public ChooseWorkSetAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChooseWorkSetAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_workset, parent, false));
    }

    @Override
    public void onBindViewHolder(ChooseWorkSetAdapter.Holder holder, final int position) {
        PersonBean.Data.Sets set = mDatas.get(position);
        holder.name.setText(set.name);
        // Unlike ChooseWorkSetAdapter, no default is applied here; String.valueOf converts
        // worksNum directly.
        holder.count.setText(String.valueOf(set.worksNum));
        // Only a null coverPath shows the empty-set image; any other value is handed to Glide,
        // with the error drawable as its fallback.
        if (set.coverPath != null) {
            Glide.with(mActivity).load(set.coverPath).error(R.drawable.load_new_tyj).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.cover);
        } else {
            holder.cover.setImageResource(R.mipmap.workset_empty);
        }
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
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }
}
