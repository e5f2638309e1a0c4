/*
 * List adapter for work-set search results. Each row shows a set's cover, name, owner nickname,
 * collect count and view count, read straight from the entity's public fields. It uses the same
 * row layout and view IDs as AttentionSetAdapter.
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
import com.evterel.fragment.find.Entity.FindAllworksetEntity;

import java.util.ArrayList;

/**
 * 搜索作品集的结果列表
 */
public class AttentionSearchDrawAdapter extends BaseAdapter {

    private final ArrayList<FindAllworksetEntity.Data.SetInfo> mSets;
    private final Activity mActivity;
    private final DisplayImageOptions options;

    public AttentionSearchDrawAdapter(ArrayList<FindAllworksetEntity.Data.SetInfo> sets, Activity activity) {
        mSets = sets;
        mActivity = activity;
        // A missing or failed cover falls back to the empty work-set image, and no placeholder is
        // set while the cover loads.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.mipmap.workset_empty)
                .showImageForEmptyUri(R.mipmap.workset_empty).build();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception.
        return mSets == null ? 0 : mSets.size();
    }

    @Override
    public Object getItem(int position) {
        return mSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated once; recycled rows keep their views, and all five setters below
        // overwrite them.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_attention_set, null);
        }
        FindAllworksetEntity.Data.SetInfo set = mSets.get(position);
        ImageLoader.getInstance().displayImage(set.coverPath,
                (ImageView) convertView.findViewById(R.id.iv_cover), options);
        ((TextView) convertView.findViewById(R.id.tv_setname)).setText(set.setName);
        ((TextView) convertView.findViewById(R.id.tv_nickname)).setText(set.nickName);
        ((TextView) convertView.findViewById(R.id.tv_collect)).setText("收藏 " + set.collectNum);
        ((TextView) convertView.findViewById(R.id.tv_viewed)).setText("浏览 " + set.viewedNum);
        return convertView;
    }
}
