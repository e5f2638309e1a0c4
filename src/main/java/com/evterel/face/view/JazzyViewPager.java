/*
 * A plain ViewPager subclass with only the two standard constructors, the second of which lets
 * layouts inflate it from XML.
 */
package com.evterel.face.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 表情面板的翻页容器（R.id.face_pager），由 SelectFaceHelper 填充表情页。
 */
public class JazzyViewPager extends ViewPager {

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
