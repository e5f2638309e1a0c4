/*
 * Adds nothing to AddImageGridAdapter: it only forwards the activity and the bitmap list to the
 * parent constructor, so all behaviour is inherited.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evterel.fragment.artcircle.photochoose.adapter.AddImageGridAdapter;

import java.util.ArrayList;

/**
 * 发布作品的图片格子（主图、详情图缩略图及"添加"图），与发表动态的图片格子相同
 */
public class ImgAdapter extends AddImageGridAdapter {
    public ImgAdapter(Activity activity, ArrayList<Bitmap> list) {
        super(activity, list);
    }
}
