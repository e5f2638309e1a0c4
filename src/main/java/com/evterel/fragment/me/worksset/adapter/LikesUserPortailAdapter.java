/*
 * Feeds a row of liked users' portraits: each view loads the user's portrait URL with Glide and
 * shows a default user icon on error.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.fragment.me.worksset.bean.WorkLikedUsersBean;

import java.util.ArrayList;

/**
 * 作品详情页点赞用户头像一排
 */
public class LikesUserPortailAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<WorkLikedUsersBean.Data.LikedUsers> mList;

    public LikesUserPortailAdapter(Activity activity, ArrayList<WorkLikedUsersBean.Data.LikedUsers> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // mList must be non-null, since its size is read directly with no null check.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given and inflates without a parent only for new views;
        // the ImageView is found again on every call because no holder is kept.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_likes_portrait, null);
        }
        ImageView portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
        Glide.with(mActivity).load(mList.get(position).portrait).error(R.mipmap.icon_uesr_big).skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(portrait);
        return convertView;
    }
}
