/*
 * Feeds a ListView with followed users, one row per focus entry, showing the portrait, nickname
 * and signature. getView fills each row from the list given to the constructor. That list is kept
 * by reference, not copied, so changes the caller makes to it show up once the adapter is told to
 * refresh.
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
import com.evterel.fragment.attention.bean.AttentionFigureBean;

import java.util.List;

/**
 * 我关注的人物列表
 */
public class AttentionFigureAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<AttentionFigureBean.DataBean.FocusBean> mFocus;
    private final DisplayImageOptions options;

    public AttentionFigureAdapter(Activity activity, List<AttentionFigureBean.DataBean.FocusBean> focus) {
        mActivity = activity;
        mFocus = focus;
        // Built once and reused for every row. Images are cached in memory and on disk and decoded
        // as RGB_565, and the default user icon shows both while a portrait loads and when it
        // fails.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.mipmap.icon_uesr_big)
                .showImageOnFail(R.mipmap.icon_uesr_big).build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of throwing.
        return mFocus == null ? 0 : mFocus.size();
    }

    @Override
    public Object getItem(int position) {
        return mFocus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled row keeps its old content, which is why all
        // three views below are overwritten for every position.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_attention_person, null);
        }
        AttentionFigureBean.DataBean.FocusBean focus = mFocus.get(position);
        // Goes through the shared ImageLoader singleton, which must be initialised before any row
        // is drawn.
        ImageLoader.getInstance().displayImage(focus.getPortrait(),
                (ImageView) convertView.findViewById(R.id.iv_touxiang), options);
        ((TextView) convertView.findViewById(R.id.tv_username)).setText(focus.getNickName());
        ((TextView) convertView.findViewById(R.id.tv_signature)).setText(focus.getSignature());
        return convertView;
    }
}
