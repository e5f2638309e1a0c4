/*
 * Adds a back-to-top button to the list and drives it from the scroll callback, after the base
 * class has done its load-more check.
 */
package com.evterel.utils.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * 艺术圈动态列表：LoadMoreListView，另带“回到顶部”按钮，滚过第一屏后显示，回到顶部时隐藏。
 */
public class ArtCircleLoadMoreListView extends LoadMoreListView {

    private ImageView mToTop;

    public ArtCircleLoadMoreListView(Context context) {
        super(context);
    }

    public ArtCircleLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScroll(ImageView toTop) {
        mToTop = toTop;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mToTop != null) {
            if (firstVisibleItem == 0) {
                mToTop.setVisibility(GONE);
            } else if (firstVisibleItem >= visibleItemCount) {
                mToTop.setVisibility(VISIBLE);
            }
        }
    }
}
