/*
 * Drives a selectable grid of one day's works. Each item keeps its own isSelected flag, and
 * selectIds mirrors the selected worksIds. A tap runs toggle and passes whether everything is now
 * selected to showSelection. It then redraws that item and notifies the optional listener.
 * showSelection writes to static views and to the static allchoose flag of ChooseDaySignWork, so
 * those views must exist before any tap; subclasses point it at another page.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.fragment.me.worksset.activity.ChooseDaySignWork;
import com.evterel.fragment.me.worksset.bean.DaySignworkentity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 选择某一天的签章作品：点击切换选中，选中的 worksId 存入 selectIds，并同步到页面的全选、计数和添加按钮
 */
public class ChooseDaySignWorksAdapter extends RecyclerView.Adapter<ChooseDaySignWorksAdapter.Holder> {
    public ArrayList<DaySignworkentity.Data.GroupInfo> mDatas;
    /** key、value 均为 worksId */
    public LinkedHashMap<String, String> selectIds = new LinkedHashMap<>();
    private Activity mActivity;
    private OnItemClickListener mListener;

    public ChooseDaySignWorksAdapter(ArrayList<DaySignworkentity.Data.GroupInfo> list, Activity activity) {
        this.mDatas = list;
        this.mActivity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        this.mListener = li;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** 切换第 position 项的选中状态；返回是否已全部选中 */
    public boolean toggle(int position) {
        DaySignworkentity.Data.GroupInfo info = mDatas.get(position);
        info.isSelected = !info.isSelected;
        if (info.isSelected) {
            selectIds.put(info.worksId, info.worksId);
        } else {
            selectIds.remove(info.worksId);
        }
        // Compares sizes; e.g. 3 selected ids among 3 items gives true, while 2 of 3 gives false.
        return selectIds.size() == mDatas.size();
    }

    /** 把选中状态显示到页面底部栏 */
    protected void showSelection(boolean all) {
        showSelection(ChooseDaySignWork.select_all, ChooseDaySignWork.selectcounts, ChooseDaySignWork.rl_addto, all);
        ChooseDaySignWork.allchoose = all;
    }

    protected void showSelection(TextView selectAll, TextView counts, RelativeLayout addTo, boolean all) {
        selectAll.setText(all ? "取消全选" : "全选");
        counts.setText(String.valueOf(selectIds.size()));
        // The count shows how many ids are selected, and the add button takes one colour when at
        // least one is selected and another when none are.
        addTo.setBackgroundColor(Color.parseColor(selectIds.size() > 0 ? "#e60000" : "#a5a5a5"));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_choosesignwork, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        DaySignworkentity.Data.GroupInfo info = mDatas.get(position);
        if (info.viewPicture != null && !"".equals(info.viewPicture)) {
            // Loads the URL with "orgImg" replaced by "samAbbrImg"; a null or empty URL skips
            // loading and sets the placeholder drawable directly.
            Glide.with(mActivity).load(info.viewPicture.replace("orgImg", "samAbbrImg")).error(R.drawable.load_new_tyj)
                    .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.pic);
        } else {
            holder.pic.setImageResource(R.drawable.load_new_tyj);
        }
        // Both the cover and the check mark follow the item's flag on every bind, so a recycled
        // holder always matches its data.
        holder.selectedcover.setVisibility(info.isSelected ? View.VISIBLE : View.GONE);
        holder.selectedpic.setVisibility(info.isSelected ? View.VISIBLE : View.GONE);
        holder.rl_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle runs first so the bar shows the new count; notifyItemChanged then rebinds
                // only this item to update its overlay.
                showSelection(toggle(position));
                notifyItemChanged(position);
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

    static class Holder extends RecyclerView.ViewHolder {
        ImageView pic;
        View selectedcover;
        ImageView selectedpic;
        RelativeLayout rl_pic;

        Holder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.iv_picone);
            selectedcover = itemView.findViewById(R.id.backcover);
            selectedpic = (ImageView) itemView.findViewById(R.id.selectedpic);
            rl_pic = (RelativeLayout) itemView.findViewById(R.id.rl_pic);
        }
    }
}
