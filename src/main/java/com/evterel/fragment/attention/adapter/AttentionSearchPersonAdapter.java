/*
 * List adapter for person search results, built like the followed-users adapter, with the same row
 * layout and placeholder icon. It reads the public portrait, nickName and signature fields of each
 * search entry instead of getters. The caller's list is kept by reference.
 */
package com.evterel.fragment.attention.adapter;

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
import com.evterel.fragment.attention.bean.AttentionSearchPersonBean;

import java.util.ArrayList;

/**
 * 搜索人物的结果列表
 */
public class AttentionSearchPersonAdapter extends BaseAdapter {

    private final ArrayList<AttentionSearchPersonBean.Data.Users> mUsers;
    private final Activity mActivity;
    private final DisplayImageOptions options;

    public AttentionSearchPersonAdapter(ArrayList<AttentionSearchPersonBean.Data.Users> users, Activity activity) {
        mUsers = users;
        mActivity = activity;
        // Shared by every row. Images are cached in memory and on disk and decoded as RGB_565, and
        // the default user icon covers both loading and failure.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.mipmap.icon_uesr_big)
                .showImageOnFail(R.mipmap.icon_uesr_big).build();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mUsers == null ? 0 : mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only fresh rows are inflated; recycled ones get every view overwritten below, so no
        // earlier user's data stays visible.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_attention_person, null);
        }
        AttentionSearchPersonBean.Data.Users user = mUsers.get(position);
        // Requires the ImageLoader singleton to be initialised before the list is drawn.
        ImageLoader.getInstance().displayImage(user.portrait,
                (ImageView) convertView.findViewById(R.id.iv_touxiang), options);
        ((TextView) convertView.findViewById(R.id.tv_username)).setText(user.nickName);
        ((TextView) convertView.findViewById(R.id.tv_signature)).setText(user.signature);
        return convertView;
    }
}
