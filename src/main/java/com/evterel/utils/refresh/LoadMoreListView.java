/*
 * A ListView that listens to its own scrolling and starts loading more when its last item, the
 * footer, is fully in view. Scroll callbacks call checkLoadMore while a scroll is under way and
 * once more when scrolling stops. checkLoadMore sets mLoading, updates the footer and calls the
 * listener, and the flag holds until the caller invokes onLoadComplete. RefreshAndLoadMoreView
 * reads isLoading to hold back pull-to-refresh, and this list reads that view's isRefreshing in
 * turn.
 */
package com.evterel.utils.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tyjcustom.R;

/**
 * 滚动到底部自动加载更多的 ListView，自带一个提示 footer。
 * footer 完整露出时（正在加载、没有更多数据、外层 RefreshAndLoadMoreView 正在刷新时除外）回调 onLoadMore，
 * 之后直到 onLoadComplete 都不会再次回调。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final View mProgress;
    private final TextView mTip;
    private OnLoadMoreListener mOnLoadMoreListener;
    private RefreshAndLoadMoreView mRefreshView;
    /**
     * Tracked so that onScroll calls raised while the list is idle, such as after a layout or data
     * change, do not start a load.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mLoading;
    private boolean mHaveMoreData = true;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
        mProgress = footer.findViewById(R.id.load_more_progress);
        mTip = (TextView) footer.findViewById(R.id.load_more_tip);
        // The footer is added as a non-selectable item with no data.
        addFooterView(footer, null, false);
        // The list is its own scroll listener; setting another listener from outside would replace
        // this one and stop load-more.
        setOnScrollListener(this);
        updateFooter();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setRefreshAndLoadMoreView(RefreshAndLoadMoreView refreshView) {
        mRefreshView = refreshView;
    }

    public void setHaveMoreData(boolean haveMoreData) {
        if (mHaveMoreData != haveMoreData) {
            mHaveMoreData = haveMoreData;
            updateFooter();
        }
    }

    public void onLoadComplete() {
        if (mLoading) {
            mLoading = false;
            updateFooter();
        }
    }

    /** footer 里的提示文字 */
    public TextView getTipContext() {
        return mTip;
    }

    boolean isLoading() {
        return mLoading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollState != SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (mLoading || !mHaveMoreData || mOnLoadMoreListener == null
                || (mRefreshView != null && mRefreshView.isRefreshing())) {
            return;
        }
        ListAdapter adapter = getAdapter();
        // For example, 20 data rows plus the footer give a count of 21, so loading needs position
        // 20 to be the last visible one, with its bottom at or above the list's height.
        if (adapter == null || getChildCount() == 0 || getLastVisiblePosition() != adapter.getCount() - 1
                || getChildAt(getChildCount() - 1).getBottom() > getHeight()) {
            return;
        }
        // The flag is set before the listener runs, so scroll events raised during the callback
        // cannot start a second load.
        mLoading = true;
        updateFooter();
        mOnLoadMoreListener.onLoadMore();
    }

    private void updateFooter() {
        mProgress.setVisibility(mLoading ? VISIBLE : GONE);
        // While loading, the loading text takes precedence over both the pull text and the
        // no-more-data text.
        mTip.setText(mLoading ? R.string.load_more_loading
                : mHaveMoreData ? R.string.load_more_pull : R.string.load_more_no_more);
    }
}
