/*
 * Binds wallet detail entries to RecyclerView rows showing profile, amount and a formatted record
 * time. Each bind sets a click listener that reports the row's current position to an optional
 * listener.
 */
package com.evterel.fragment.shoppingmall.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.shoppingmall.bean.SmallMoneyDetailEntity;

import java.util.ArrayList;

/**
 * 小金库明细列表的适配器
 */
public class SmallMoneyAdapter extends RecyclerView.Adapter<SmallMoneyAdapter.Holder> {

    /**
     * The list may be null; getItemCount then reports 0, so no row is bound.
     */
    private ArrayList<SmallMoneyDetailEntity.Data.List> mDatas;
    private Activity mActivity;
    private OnItemClickListener mListener;

    public SmallMoneyAdapter(ArrayList<SmallMoneyDetailEntity.Data.List> datas, Activity activity) {
        this.mDatas = datas;
        this.mActivity = activity;
    }

    /**
     * Optional. Clicks are ignored while it is unset, and it can be replaced at any time.
     */
    public void setOnItemClickListener(OnItemClickListener li) {
        this.mListener = li;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent so the item's layout params apply. attachToRoot is false because
        // RecyclerView adds the view itself.
        return new Holder(LayoutInflater.from(mActivity).inflate(R.layout.item_small_money, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        SmallMoneyDetailEntity.Data.List item = mDatas.get(position);
        holder.tv_profile.setText(item.profile);
        holder.tv_amount.setText(item.amount);
        // recordDate.time 为毫秒时间戳
        if (item.recordDate != null && item.recordDate.time != null) {
            // Long.parseLong throws NumberFormatException if time is not plain digits, and an
            // exception here stops the bind.
            holder.tv_time.setText(MyWorkTimeUtils.GetTimeBillListTime(Long.parseLong(item.recordDate.time)));
        } else {
            // Cleared explicitly so a recycled row does not keep the previous item's time.
            holder.tv_time.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays correct after moves. It is RecyclerView.NO_POSITION (-1) if the
                    // item has been removed.
                    mListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Finds the three TextViews once per created view; onBindViewHolder only sets their text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView tv_profile;
        TextView tv_amount;
        TextView tv_time;

        Holder(View itemView) {
            super(itemView);
            tv_profile = (TextView) itemView.findViewById(R.id.tv_profile);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
