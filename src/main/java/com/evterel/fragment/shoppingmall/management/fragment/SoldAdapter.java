/*
 * Binds a list of sold goods to rows showing image, name, sale time, price and view count, with no
 * click handling. getView inflates a row only when no recycled view is offered and caches its
 * widgets in a ViewHolder kept as the view's tag, so later binds only reset text and image.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.utils.RelativeDateFormat;

import java.util.ArrayList;
import java.util.Date;

/** 已出售藏品列表（只展示，无操作按钮） */
public class SoldAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final ArrayList<SoldBean.Data.Goods> mGoods;

    public SoldAdapter(Activity activity, ArrayList<SoldBean.Data.Goods> goods) {
        mActivity = activity;
        mGoods = goods;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never asks getItem or getView for a
        // position.
        return mGoods == null ? 0 : mGoods.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and its widgets looked up; a recycled row brings its holder
        // back through the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.act_shopping_scheduleddetail, null);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.tv_page_views = (TextView) convertView.findViewById(R.id.tv_page_views);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The options are rebuilt on every bind. They cache in memory and on disk and decode as
        // RGB_565, which uses two bytes per pixel instead of four. The same placeholder shows
        // while loading and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.load_new_tyj)
                .showImageOnFail(R.drawable.load_new_tyj)
                .build();
        SoldBean.Data.Goods goods = mGoods.get(position);
        ImageLoader.getInstance().displayImage(goods.mainImage, holder.iv_icon, options);
        holder.tv_goods_name.setText(goods.goodsName);
        // operDate.time goes straight into new Date, so it is read as epoch milliseconds;
        // RelativeDateFormat turns it into the text after the label.
        holder.tv_add_time.setText("出售时间  " + RelativeDateFormat.formatDateTime(new Date(goods.operDate.time)));
        holder.tv_goods_price.setText("¥ " + goods.newPrice);
        holder.tv_page_views.setText("浏览量  " + goods.browseCount);
        return convertView;
    }

    /**
     * Holds the five row widgets so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        TextView tv_goods_name;
        TextView tv_add_time;
        TextView tv_goods_price;
        TextView tv_page_views;
        ImageView iv_icon;
    }
}
