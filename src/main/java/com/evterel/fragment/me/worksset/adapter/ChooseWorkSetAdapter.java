/*
 * Lists work sets, showing each one's cover, name and work count, and reports taps by position to
 * an optional listener. Holder is static and package-visible, and ChooseZuoPinJiAdapter reuses it
 * with the same item layout.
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
import com.evterel.fragment.me.worksset.bean.MyWorkSetentity;

import java.util.ArrayList;

/**
 * 把作品加入作品集时选择目标作品集的列表：封面、名称、作品数
 */
public class ChooseWorkSetAdapter extends RecyclerView.Adapter<ChooseWorkSetAdapter.Holder> {
    private ArrayList<MyWorkSetentity.Data.Set> mDatas;
    private Activity mActivity;
    private OnItemClickListener mListener;

    public ChooseWorkSetAdapter(ArrayList<MyWorkSetentity.Data.Set> list, Activity activity) {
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
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_workset, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        MyWorkSetentity.Data.Set set = mDatas.get(position);
        holder.name.setText(set.name);
        // A null worksNum is shown as "0".
        holder.count.setText(set.worksNum == null ? "0" : set.worksNum);
        // Only a null coverPath falls back to the empty-set image; a non-null URL goes to Glide,
        // with the general error drawable as its fallback.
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
                    // Reports the position captured at bind time, as an index into the list this
                    // adapter was built with.
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Caches the three views found once per inflated item, so binding does not search the layout
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;

        Holder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            count = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
