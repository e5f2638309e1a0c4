/*
 * Adds nothing to HorizontalListView: both constructors pass straight to the parent, so it lays
 * out and scrolls exactly like it.
 */
package com.evterel.fragment.shoppingmall.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 HorizontalListView 相同的横向列表（效果图一栏）。
 */
public class HorizontalListView1 extends HorizontalListView {

    public HorizontalListView1(Context context) {
        super(context);
    }

    public HorizontalListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
