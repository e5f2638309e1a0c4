/*
 * Shows a bill history as a list of month rows, each holding a grid of that month's records. The
 * outer adapter reads the caller's insertion-ordered map of month keys to record lists. On every
 * getView it copies the key set into an indexed list, labels the row and builds a fresh
 * GridAdapter for that month's records. Grid cells show the date, signed amount, state label, an
 * optional name and a portrait. Tapping a cell opens AcctDetailActivity with the record's order
 * goods id and a detail URL chosen by the type string given to the constructor.
 */
package com.evterel.fragment.shoppingmall.activity.sell.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.shoppingmall.activity.sell.activity.AcctDetailActivity;
import com.evterel.fragment.shoppingmall.activity.sell.bean.QueryAcctRecordBean;
import com.evterel.fragment.shoppingmall.utils.AccountStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 查询账单明细
 */
public class QueryAcctRecordAdapter extends BaseAdapter {
    private static final String TAG = "QueryAcctRecordAdapter";
    /**
     * Maps a month key in MM/yyyy form to that month's records. The LinkedHashMap keeps insertion
     * order, which is the order the rows appear in, and the constructor replaces this initial map
     * with the caller's.
     */
    public Map<String, ArrayList<QueryAcctRecordBean.Data.Record>> allmap = new LinkedHashMap<String,
            ArrayList<QueryAcctRecordBean.Data.Record>>();
    public static final int WEEKDAYS = 7;
    /**
     * Records of the most recently bound row, overwritten on each getView call.
     */
    ArrayList<QueryAcctRecordBean.Data.Record> datas;
    private Context context;
    /**
     * Compared with sel and buy to pick the detail URL; any other value starts the detail screen
     * without a url extra.
     */
    private String type;


    /**
     * Written by every GridAdapter constructor and read by all grid cells.
     */
    private DisplayImageOptions displayImageOptions;
    /**
     * Copy of the map's keys in iteration order, so row position n maps to the n-th key.
     */
    private ArrayList<String> timelist= new ArrayList<String>();

    public QueryAcctRecordAdapter(Context context, LinkedHashMap<String,
            ArrayList<QueryAcctRecordBean.Data.Record>> map, String type) {
        this.context = context;
        this.allmap = map;
        this.type=type;
    }

    @Override
    public int getCount() {
        // One row per month key.
        return allmap.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 获取View对象
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so only new rows inflate and
        // look up views.
        if (convertView != null) {
            // 复用
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.item_query_acctrecord, null);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.gridview = (MyGridView) convertView.findViewById(R.id.gv_gridview);
            convertView.setTag(viewHolder);
        }
        // Rebuilt from the key set on each bind, so the list matches the map's current keys before
        // it is indexed by position.
        if (timelist!=null){
            timelist.clear();
        }
        Set<String> times = allmap.keySet();
        for (String s : times) {
            timelist.add(s);
        }
        // Today's month in the same MM/yyyy form as the keys; a matching key labels the row 本月
        // (this month).
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/yyyy");
        String date = sDateFormat.format(new Date());
        if (date.equals(timelist.get(position))){
            viewHolder.time.setText("本月");
        }else {
            // Other months show their first two characters, the month digits, followed by 月; a key
            // starting 07 shows 07月.
            viewHolder.time.setText(timelist.get(position).substring(0,2)+"月");
        }

        // A new GridAdapter is built on every bind, even for a recycled row, so the grid always
        // shows this row's month.
        datas = allmap.get(timelist.get(position));
        final GridAdapter adapter = new GridAdapter(datas);
        viewHolder.gridview.setAdapter(adapter);
        // The position here is the tapped cell's index in the grid, not the outer row position it
        // shadows.
        viewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AcctDetailActivity.class);
                intent.putExtra("recordId", adapter.recordList.get(position).orderGoodsId);
                // sel sends the seller detail URL and buy sends the buyer detail URL.
                if (type.equals("sel")){
                    intent.putExtra("url", URLTOServer.sellerAcctDetail);
                }else if (type.equals("buy")) {
                    intent.putExtra("url", URLTOServer.buyAcctDetail);
                }
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    //类定义====================================================
    public static class ViewHolder {
        private TextView time;
        private MyGridView gridview;
    }

    //九宫格
    class GridAdapter extends BaseAdapter {
        /**
         * The list for one month, kept as given; cells index straight into it.
         */
        public ArrayList<QueryAcctRecordBean.Data.Record> recordList;

        /**
         * Each construction reinitializes the image loader and overwrites the outer
         * displayImageOptions, so it runs before any cell of this grid calls displayImage.
         */
        public GridAdapter(ArrayList<QueryAcctRecordBean.Data.Record> recordList) {
            this.recordList = recordList;
            ImageLoaderUtils.initBigImageLoader(context);
            displayImageOptions= ImageLoaderUtils.getDisplayOptions();
        }

        @Override
        public int getCount() {
            return recordList.size();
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
            Holder holder;
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.item_query_acctrecord_des, null);
                holder = new Holder();
                holder.rq = (TextView) convertView.findViewById(R.id.yr);
                holder.je = (TextView) convertView.findViewById(R.id.je);
                holder.ms = (TextView) convertView.findViewById(R.id.ms);
                holder.user_head = (ImageView) convertView.findViewById(R.id.user_head);
                holder.sf = (TextView) convertView.findViewById(R.id.sf);
                holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
                convertView.setTag(holder);
            }

            //截取时间
            if (recordList.get(position).recordDate.time != null && !"".equals(recordList.get(position).recordDate.time)) {
                // The time string is parsed as a long and handed to both helpers. The first result
                // is compared with today's MM-dd text, so a match shows 今天 (today); the second
                // fills the time-of-day field.
                String yueri = MyWorkTimeUtils.GetTimeBillNum(Long.parseLong(String.valueOf(recordList.get(position)
                        .recordDate.time)));
                String shijian = MyWorkTimeUtils.GetTimeForUserDoSF(Long.parseLong(String.valueOf(recordList.get(position)
                        .recordDate.time)));

                SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd");
                String date = sDateFormat.format(new Date());
                if (date.equals(yueri)) {
                    holder.rq.setText("今天");
                } else {
                    holder.rq.setText(yueri);
                }
                holder.sf.setText(shijian);
            }

            // The state text comes from AccountStateUtils for the record's state code.
            holder.order_state.setText(AccountStateUtils.getAccountState(recordList.get(position).state));
            // Sign prefix by record type: an amount of 50 with type 2 shows +50, and with type 1
            // it shows -50.
            if (recordList.get(position).type.equals("1") || recordList.get(position).type.equals("3") || recordList.get
                    (position)
                            .type.equals("4")) {
                holder.je.setText("-" + recordList.get(position).amount);
            } else if (recordList.get(position).type.equals("2")) {
                holder.je.setText("+" + recordList.get(position).amount);
            }

            // The name is shown only while MyWorkTimeUtils.hav equals a; otherwise the description
            // view is removed from the layout.
            if (MyWorkTimeUtils.hav.equals("a")){
                holder.ms.setText(recordList.get(position).name);
            }else {
                holder.ms.setVisibility(View.GONE);
            }
            // Loads the portrait URL with the shared options set by the grid constructor.
            ImageLoader.getInstance().displayImage(recordList.get(position).portrait, holder.user_head,
                    displayImageOptions);
            return convertView;
        }
    }

    //类定义
    public static class Holder {
        private TextView rq;//日期
        private TextView je;//金额
        private TextView ms;//描述
        private ImageView user_head;
        private TextView order_state;
        private TextView sf;//时间几时几分
    }
}
