/*
 * Load-more footer for the author list that keeps all of FindAlbumRVHeaderFooter's behaviour and
 * only changes which ImageView acts as the back-to-top button.
 */
package com.evterel.fragment.find.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evterel.fragment.find.fragment.FindAuthorFragment;

/**
 * 发现-达人列表的加载更多尾部，返回顶部按钮为达人页的
 */
public class FindAuthorRVHeaderFooter extends FindAlbumRVHeaderFooter {

    public FindAuthorRVHeaderFooter(Context context) {
        super(context);
    }

    public FindAuthorRVHeaderFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the static FindAuthorFragment.iv_pic on each call, so it returns whatever the fragment
     * last stored there, or null before that.
     */
    @Override
    protected ImageView backTopView() {
        return FindAuthorFragment.iv_pic;
    }
}
