/*
 * Builds a RecyclerView in which each row shows a date and a grid of that date's work images. A
 * subclass supplies the dates by position through time(int) and the image URLs by date through
 * pictures(String). onBindViewHolder asks time for the row's date, then pictures for its URLs, and
 * hands them to a fresh PicGridAdapter, which loads each URL with orgImg replaced by samAbbrImg.
 * Tapping the date opens dayActivity with the date as the "time" extra. Tapping anywhere else on
 * the row reports the position to the optional listener.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.fragment.find.utils.MyGridView;

import java.util.ArrayList;

/**
 * 作品库按日期分组的列表：每行是日期和当天作品缩略图的网格；点日期进入当天的作品(dayActivity，extra time)
 */
public abstract class WorksGroupAdapter extends RecyclerView.Adapter<WorksGroupAdapter.Holder> {
    /**
     * Serves as the context for starting dayActivity and for the Glide loads inside each row's
     * grid.
     */
    final Activity mActivity;
    /**
     * Activity started when a row's date is tapped; it receives that row's date as the "time"
     * string extra.
     */
    private final Class<? extends Activity> dayActivity;
    /**
     * Stays null until setOnItemClickListener is called; row taps are ignored while it is null.
     */
    private OnItemClickListener mListener;

    WorksGroupAdapter(Activity activity, Class<? extends Activity> dayActivity) {
        this.mActivity = activity;
        this.dayActivity = dayActivity;
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        this.mListener = li;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** 第 position 行的日期 */
    abstract String time(int position);

    /** 该日期下作品的原图地址 */
    abstract ArrayList<String> pictures(String time);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choosesignworks_, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final String time = time(position);
        holder.tv_time.setText(time);
        // A new grid adapter is built on every bind, so a recycled row never keeps the images of
        // the date it showed before.
        holder.gridView.setAdapter(new PicGridAdapter(mActivity, pictures(time)));
        holder.tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured time is the value bound to this row, so the intent always carries
                // the date shown in this row.
                Intent intent = new Intent(mActivity, dayActivity);
                intent.putExtra("time", time);
                mActivity.startActivity(intent);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps are reported only when a listener has been set; otherwise they do
                // nothing.
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        MyGridView gridView;
        TextView tv_time;

        Holder(View itemView) {
            super(itemView);
            gridView = (MyGridView) itemView.findViewById(R.id.gv_pics);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /** 一组作品的缩略图（orgImg 换成 samAbbrImg） */
    static class PicGridAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<String> pics;

        PicGridAdapter(Activity activity, ArrayList<String> pics) {
            this.activity = activity;
            this.pics = pics;
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are inflated only when the grid has no view to recycle; otherwise the recycled
            // cell is rebound below.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.griditem_choosesignwork, null);
            }
            ImageView pic = (ImageView) convertView.findViewById(R.id.iv_picone);
            String url = pics.get(position);
            // Null or empty URLs skip Glide and set the placeholder directly, which also replaces
            // any image left in a recycled cell.
            if (url != null && !"".equals(url)) {
                // Every occurrence of orgImg in the URL is replaced; for example "x/orgImg/a.jpg"
                // loads "x/samAbbrImg/a.jpg". A failed load shows the same placeholder as an empty
                // URL.
                Glide.with(activity).load(url.replace("orgImg", "samAbbrImg")).error(R.drawable.load_new_tyj)
                        .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(pic);
            } else {
                pic.setImageResource(R.drawable.load_new_tyj);
            }
            return convertView;
        }
    }
}
