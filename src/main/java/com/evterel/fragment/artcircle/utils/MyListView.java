/*
 * ListView whose height spec is replaced with AT_MOST a very large size, so all rows are measured
 * and the view takes their total height. Shifting right by 2 keeps the value inside MeasureSpec's
 * 30-bit size field.
 */
package com.evterel.fragment.artcircle.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：按全部条目的高度展开，放在 ScrollView 或其他列表中使用。
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
