/*
 * After the base load-more check, passes each scroll to a title bar and shows a title once the
 * first row has scrolled away.
 */
package com.evterel.utils.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evterel.utils.CustomTitleBar;

/**
 * 个人主页动态列表：LoadMoreListView，滚动时带动标题栏渐变，头部滚出后显示标题文字。
 */
public class SimpleLoadMoreListView extends LoadMoreListView {

    private CustomTitleBar mTitleBar;
    private TextView mTitle;

    public SimpleLoadMoreListView(Context context) {
        super(context);
    }

    public SimpleLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScroll(CustomTitleBar titleBar, TextView title) {
        mTitleBar = titleBar;
        mTitle = title;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mTitleBar != null) {
            mTitleBar.onScroll(view, firstVisibleItem, visibleItemCount);
            // mTitle is used without its own null check, so setOnScroll needs both views.
            // INVISIBLE keeps the title's space, so the bar layout does not shift.
            mTitle.setVisibility(firstVisibleItem > 0 ? VISIBLE : INVISIBLE);
        }
    }
}
