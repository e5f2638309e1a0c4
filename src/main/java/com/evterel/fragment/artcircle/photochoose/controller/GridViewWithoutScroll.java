/*
 * Photo-picker grid that is the find package's MyGridView under a second name; both constructors
 * only pass through to it.
 */
package com.evterel.fragment.artcircle.photochoose.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.evterel.fragment.find.utils.MyGridView;

/**
 * 选图页的不滚动图片网格。
 */
public class GridViewWithoutScroll extends MyGridView {

    public GridViewWithoutScroll(Context context) {
        super(context);
    }

    public GridViewWithoutScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
