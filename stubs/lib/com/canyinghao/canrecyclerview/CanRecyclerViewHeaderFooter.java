package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for CanRecyclerView's CanRecyclerViewHeaderFooter (mid-2016 API), not served by any registry: a FrameLayout
 * laid over a RecyclerView that follows its first row (header) or last row (footer); a CanItemDecoration keeps room
 * for it. When it comes into view it asks for more once, until loadMoreComplete(). Usable in layouts.
 */
public class CanRecyclerViewHeaderFooter extends FrameLayout {
    private boolean isHeader;
    private boolean isReversed;
    private boolean isVertical = true;
    private boolean isLoadEnable = true;
    private boolean isLoadComplete = true;
    private boolean isAttached;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CanItemDecoration decoration;
    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public CanRecyclerViewHeaderFooter(Context context) {
        super(context);
    }

    public CanRecyclerViewHeaderFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadEnable(boolean loadEnable) {
        isLoadEnable = loadEnable;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void loadMoreComplete() {
        isLoadComplete = true;
    }

    /** 挂到 recycler 上（须已设置 LayoutManager），isHeader 为 false 时作为尾部 */
    public void attachTo(RecyclerView recycler, boolean isHeader) {
        if (recycler.getLayoutManager() == null) {
            throw new IllegalStateException("no LayoutManager.");
        }
        this.isHeader = isHeader;
        recyclerView = recycler;
        layoutManager = recycler.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            isReversed = ((LinearLayoutManager) layoutManager).getReverseLayout();
            isVertical = ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            isReversed = ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
            isVertical = ((StaggeredGridLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
        }
        isAttached = true;
        if (decoration != null) {
            recyclerView.removeItemDecoration(decoration);
        }
        decoration = new CanItemDecoration(layoutManager).setIsHeader(isHeader);
        recyclerView.addItemDecoration(decoration);
        recyclerView.removeOnScrollListener(onScrollListener);
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.removeOnChildAttachStateChangeListener(onAttachListener);
        recyclerView.addOnChildAttachStateChangeListener(onAttachListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed && isAttached) {
            int addHeight = 0;
            int addWidth = 0;
            if (getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
                addHeight = p.topMargin + p.bottomMargin;
                addWidth = p.leftMargin + p.rightMargin;
            }
            decoration.setHeight(getHeight() + addHeight).setWidth(getWidth() + addWidth);
            recyclerView.invalidateItemDecorations();
            onScrollChanged();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            onScrollChanged();
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener onAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!recyclerView.isComputingLayout()) {
                        recyclerView.invalidateItemDecorations();
                    }
                    onScrollChanged();
                }
            });
        }
    };

    private void onScrollChanged() {
        boolean hasItems = recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0;
        boolean visible = hasItems && (isHeader ? isFirstRowVisible() : isLastRowVisible());
        setVisibility(visible ? VISIBLE : INVISIBLE);
        if (!visible) {
            return;
        }
        if (isLoadEnable && isLoadComplete && loadMoreListener != null) {
            isLoadComplete = false;
            loadMoreListener.onLoadMore();
        }
        // 头部跟随开始一侧，尾部紧贴内容末尾；反向布局时互换
        int offset = isVertical ? recyclerView.computeVerticalScrollOffset() : recyclerView.computeHorizontalScrollOffset();
        int translation;
        if (isHeader != isReversed) {
            translation = -offset;
        } else {
            int range = isVertical ? recyclerView.computeVerticalScrollRange() : recyclerView.computeHorizontalScrollRange();
            translation = range - (isVertical ? getHeight() : getWidth()) - offset;
        }
        if (isVertical) {
            setTranslationY(translation);
        } else {
            setTranslationX(translation);
        }
    }

    private boolean isFirstRowVisible() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            for (int p : ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)) {
                if (p == 0) return true;
            }
        }
        return false;
    }

    private boolean isLastRowVisible() {
        int last = layoutManager.getItemCount() - 1;
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == last;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            for (int p : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                if (p >= last) return true;
            }
        }
        return false;
    }
}
