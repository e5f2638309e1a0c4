/*
 * Lists transaction records grouped by month. The outer adapter has one row per key of the
 * LinkedHashMap, so rows follow the map's insertion order. Each row shows the month label and a
 * nested grid whose GridAdapter lists that month's records. getView rebuilds timelist from the map
 * keys on every call to turn a row position into its month key. The inner adapter turns the
 * category, type, payType and state codes into display text.
 */
package com.evterel.fragment.shoppingmall.activity.buy.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.me.wallet.BillListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

/****
 * 描述：交易记录查询
 */

public class QueryAcctRecordAdapter extends BaseAdapter {
    /**
     * Reassigned in every getView to the current row's record list; it holds no state between
     * rows.
     */
    private ArrayList<BillListBean.Data.List> datas=new ArrayList<>();
    /**
     * Snapshot of the map keys in iteration order, cleared and refilled on each getView so index n
     * is the n-th month.
     */
    private ArrayList<String> timelist=new ArrayList<String>();
    /**
     * The constructor replaces this with the caller's map itself, so the adapter reads whatever
     * the caller holds in it.
     */
    public LinkedHashMap<String, ArrayList<BillListBean.Data.List>> mDatas = new LinkedHashMap<String, ArrayList<BillListBean.Data.List>>();
    private Activity mActivity;

    public QueryAcctRecordAdapter(LinkedHashMap<String, ArrayList<BillListBean.Data.List>> map, Activity mActivity) {
        this.mDatas=map;
        this.mActivity=mActivity;
    }

    @Override
    public int getCount() {
        // One row per month key, not per record.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; callers must read records from mDatas by month key.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView!=null){
            viewHolder= (ViewHolder) convertView.getTag();
        }else{
            convertView=View.inflate(mActivity, R.layout.item_query_acctrecord,null);
            viewHolder=new ViewHolder();
            viewHolder.time= (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.gridview= (MyGridView) convertView.findViewById(R.id.gv_gridview);

            convertView.setTag(viewHolder);
        }
        if(timelist!=null)
            timelist.clear();
        Set<String> times = mDatas.keySet();
        for (String time : times) {
            timelist.add(time);
        }

        // The pattern produces the same year-month text as the keys, so the key for the current
        // month gets the label "本月" instead of its date text.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月");
        String date = sDateFormat.format(new Date());
        if(position<=timelist.size()-1){
            if(date.equals(timelist.get(position))){
                viewHolder.time.setText("本月");
            }else{
                viewHolder.time.setText(timelist.get(position));
            }
        }

        datas=mDatas.get(timelist.get(position));
        // A new GridAdapter is built on every bind, so a recycled row always shows the records of
        // its current month.
        GridAdapter adapter=new GridAdapter(datas,mActivity);
        viewHolder.gridview.setAdapter(adapter);
        return convertView;
    }

    public static class ViewHolder{
        private TextView time;
        private MyGridView gridview;
    }

    /**
     * View lookups for one record cell, cached in the cell's tag by GridAdapter.
     */
    public static class Holder{
        public TextView tv_type;
        public TextView tv_profile;
        public TextView tv_payType;
        public TextView tv_time;
        public TextView tv_state;
    }

    /**
     * Inner adapter for one month's records; it gets one cell per record in the list it is given.
     */
    class GridAdapter extends BaseAdapter {
        private ArrayList<BillListBean.Data.List> mDatas = new ArrayList<>();
        private ArrayList<String> timelist = new ArrayList<String>();
        private Activity mActivity;

        public GridAdapter(ArrayList<BillListBean.Data.List> mDatas, Activity mActivity) {
            this.mDatas = mDatas;
            this.mActivity = mActivity;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(mActivity, R.layout.item_bill_list, null);
                holder = new Holder();
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_profile = (TextView) convertView.findViewById(R.id.tv_profile);
                holder.tv_payType = (TextView) convertView.findViewById(R.id.tv_payType);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            }
            String category = mDatas.get(position).category;
            String type =  mDatas.get(position).type;
            String payType =  mDatas.get(position).payType;
            // Long.parseLong throws NumberFormatException when recordDate.time is null or not a
            // whole number.
            String date =  MyWorkTimeUtils.GetTimeBillListTime(Long.parseLong(  mDatas.get(position).recordDate.time));
            //状态 1-待结算 2-交易完成 3-交易失败
            String state =  mDatas.get(position).state;

            // Category "2" maps type 1/2 to 领取/赠送; category "1" maps type 1–4 to 退款/出售/购买/返利; any
            // other category shows the raw type in brackets, e.g. type "X" shows 【X】.
            if("2".equals(category)){
                if("1".equals(type)){
                    holder.tv_type.setText("【领取】");
                }else if("2".equals(type)){
                    holder.tv_type.setText("【赠送】");
                }
            }else {
                if ("1".equals(category)) {
                    if ("1".equals(type)) {
                        holder.tv_type.setText("【退款】");
                    } else if ("2".equals(type)) {
                        holder.tv_type.setText("【出售】");
                    } else if ("3".equals(type)) {
                        holder.tv_type.setText("【购买】");
                    } else if ("4".equals(type)) {
                        holder.tv_type.setText("【返利】");
                    }
                }else{
                    holder.tv_type.setText("【"+type+"】");
                }
            }
            holder.tv_profile.setText(mDatas.get(position).profile);

            // payType "1" appends the unit 添宝 to the amount; payType "2" shows the amount as
            // given.
            if("1".equals(payType)){
                holder.tv_payType.setText(mDatas.get(position).amount+"添宝");
            }else if("2".equals(payType)){
                holder.tv_payType.setText(mDatas.get(position).amount);
            }
            holder.tv_time.setText(date);
            if("1".equals(state)){
                holder.tv_state.setText("待结算");
            }else if("2".equals(state)){
                holder.tv_state.setText("交易完成");
            }else if("3".equals(state)){
                holder.tv_state.setText("交易失败");
            }
            return convertView;
        }
    }
}
