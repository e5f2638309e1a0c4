/*
 * All three setters store into the same list field, one for each list type. canChildScrollUp and
 * onInterceptTouchEvent consult that list, and both fall back to the base behaviour when no list
 * has been set.
 */
package com.evterel.utils.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 配合 LoadMoreListView 的下拉刷新：是否到顶看列表本身（列表可以不是直接子视图），
 * 列表正在加载更多时不开始下拉刷新。
 */
public class RefreshAndLoadMoreView extends SwipeRefreshLayout {

    private LoadMoreListView mListView;

    public RefreshAndLoadMoreView(Context context) {
        super(context);
    }

    public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreListView(LoadMoreListView listView) {
        mListView = listView;
    }

    public void setArtLoadMoreListView(ArtCircleLoadMoreListView listView) {
        mListView = listView;
    }

    public void setSimpleLoadMoreListView(SimpleLoadMoreListView listView) {
        mListView = listView;
    }

    @Override
    public boolean canChildScrollUp() {
        // canScrollVertically(-1) is true while content remains above the list's top, so a refresh
        // can start only when the list is at its very top.
        return mListView != null ? mListView.canScrollVertically(-1) : super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while the list is loading leaves the gesture to the children, so no
        // refresh begins during a load.
        return (mListView == null || !mListView.isLoading()) && super.onInterceptTouchEvent(ev);
    }
}
