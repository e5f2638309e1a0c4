/*
 * Overlays a header or footer view on a RecyclerView and keeps it lined up with the list's
 * scrolled content. attachTo reads orientation and reversal from the layout manager, adds a
 * CanItemDecoration, and registers a scroll listener and a child-detach listener. onLayout then
 * passes this view's size, plus its margins, to the decoration. Each scroll or detach calls
 * onScrollChanged, which shows the view only while the list has items and its first row (header)
 * or last row (footer) is visible, shifts it by the scroll amount, and may fire the load-more
 * callback. The scroll listener also toggles JXShoppingFragment.iv_pic depending on how far down
 * the list is.
 */
package com.evterel.fragment.shoppingmall.homepage.decoration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.canyinghao.canrecyclerview.CanItemDecoration;
import com.nineoldandroids.view.ViewHelper;
import com.evterel.fragment.shoppingmall.homepage.fragment.JXShoppingFragment;

import java.util.Arrays;

public class MallRecyclerViewHeaderFooter extends FrameLayout {
    /**
     * True selects first-row tracking and top placement; false selects last-row tracking and
     * bottom placement. attachTo sets it.
     */
    private boolean isHeader = true;

    private boolean isReversed;

    private boolean isVertical;

    private boolean isLoadEnable = true;

    /**
     * Gates load-more. It is cleared when onLoadMore fires and set again only by loadMoreComplete,
     * so at most one request is outstanding even though every scroll event rechecks visibility.
     */
    private boolean isLoadComplete = true;

    /**
     * onLayout pushes sizes to the decoration only between attachTo and remove.
     */
    private boolean isAttached;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    private CanItemDecoration decoration;

    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    public MallRecyclerViewHeaderFooter(Context context) {
        super(context);
    }

    public MallRecyclerViewHeaderFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallRecyclerViewHeaderFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setLoadEnable(boolean loadEnable) {
        isLoadEnable = loadEnable;
    }


    public CanItemDecoration getDecoration() {
        return decoration;
    }

    public void remove() {
        // Undoes the listener and decoration registrations made by attachTo. The view stays in its
        // parent and the recyclerView reference is kept.
        isAttached = false;
        if (recyclerView != null) {

            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView.removeOnChildAttachStateChangeListener(onAttachListener);
            if (decoration != null) {
                recyclerView.removeItemDecoration(decoration);
            }
        }

    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;

    }


    public void loadMoreComplete() {
        isLoadComplete = true;
    }



    /**
     * Attach this view to the recycler view.
     *
     * @param recycler RecyclerView
     */
    public void attachTo(@NonNull RecyclerView recycler, boolean isHeader) {


        if (recycler.getLayoutManager() == null) {
            // The layout manager must be set before attaching, because its type and settings drive
            // every position and direction check.
            throw new IllegalStateException("no LayoutManager.");
        }

        this.isHeader = isHeader;
        this.recyclerView = recycler;
        this.layoutManager = recyclerView.getLayoutManager();

        initLayoutManager();

        isAttached = true;

        // A repeated attachTo replaces the previous decoration instead of stacking a second one.
        if (decoration != null) {
            recyclerView.removeItemDecoration(decoration);
        }

        //重要 在Header 和 footer下分别增加一项空行
        decoration = new CanItemDecoration(layoutManager).setIsHeader(isHeader);
        recyclerView.addItemDecoration(decoration);


        // Removing before adding keeps each listener registered only once when attachTo runs
        // again.
        recyclerView.removeOnScrollListener(onScrollListener);
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.removeOnChildAttachStateChangeListener(onAttachListener);
        recyclerView.addOnChildAttachStateChangeListener(onAttachListener);


    }

    private void initLayoutManager() {
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first. Any other
        // layout manager leaves isReversed and isVertical unchanged, which is false before the
        // first attach.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridlayoutManager = (GridLayoutManager) layoutManager;
            isReversed = gridlayoutManager.getReverseLayout();
            isVertical = (gridlayoutManager.getOrientation() == OrientationHelper.VERTICAL);

        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            isReversed = linearLayoutManager.getReverseLayout();
            isVertical = (linearLayoutManager.getOrientation() == OrientationHelper.VERTICAL);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            isReversed = staggeredGridLayoutManager.getReverseLayout();
            isVertical = (staggeredGridLayoutManager.getOrientation() == OrientationHelper.VERTICAL);

        }


    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs only when the bounds change, so the decoration is resized after the first layout
        // and after size changes, not on every pass.
        if (changed && isAttached) {

            if (decoration != null) {
                int addHeight = 0;
                int addWidth = 0;
                if (getLayoutParams() instanceof MarginLayoutParams) {

                    MarginLayoutParams pParams = ((MarginLayoutParams) getLayoutParams());
                    // Margins are added so the space the decoration reserves matches this view's
                    // full footprint. For example, height 120 with topMargin 10 and bottomMargin 6
                    // gives 136.
                    addHeight = pParams.topMargin + pParams.bottomMargin;
                    addWidth = pParams.leftMargin + pParams.rightMargin;

                }
                //重要 在Header 和 footer下设置 上下行的 边界值
                decoration.setHeight(getHeight() + addHeight).
                        setWidth(getWidth() + addWidth);


                // Forces item offsets to be recomputed with the new size.
                recyclerView.invalidateItemDecorations();
            }
            onScrollChanged();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        // Stays 0 unless changed, so any nonzero dy counts as significant.
        private int mScrollThreshold;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Works with linear, grid and staggered grid layout managers.
            int firstVisibleItemPosition = findFirstVisiblePosition(recyclerView.getLayoutManager());

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE://停止滑动状态

                    // iv_pic is hidden while the first visible position is below 10. NO_POSITION,
                    // which is -1 for an unsupported layout manager, also hides it.
                    if (firstVisibleItemPosition < 10) {
                        JXShoppingFragment.iv_pic.setVisibility(View.GONE);
                    } else {
                        JXShoppingFragment.iv_pic.setVisibility(View.VISIBLE);
                    }

                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING://很显然是开始滑动
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
            }

        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {

            onScrollChanged();

            boolean isSiginificantDelta = Math.abs(dy) > mScrollThreshold;

            int firstVisibleItemPosition = findFirstVisiblePosition(rv.getLayoutManager());

            if (isSiginificantDelta) {
                // Near the top the icon is hidden whatever the direction. Further down it is only
                // shown when dy > 0 and is never hidden here.
                if (firstVisibleItemPosition < 10) {
                    JXShoppingFragment.iv_pic.setVisibility(View.GONE);
                } else {
                    if (dy > 0) {
                        // Scrolling up
                        JXShoppingFragment.iv_pic.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        /**
         * Set the scroll threshold
         *
         * @param scrollThreshold
         */
        public void setScrollThreshold(int scrollThreshold) {
            mScrollThreshold = scrollThreshold;
        }


    };

    private RecyclerView.OnChildAttachStateChangeListener onAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {

        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // Posted so the invalidation and repositioning run after the current detach callback.
            // invalidateItemDecorations is skipped while RecyclerView is computing layout, because
            // it throws IllegalStateException in that state.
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

    public void onScrollChanged() {

        // An empty adapter always hides the view. Otherwise a header shows only while position 0
        // is the first visible item, and a footer only while the final item is visible.
        if (isHeader) {
            translationXY(hasItems() && isFirstRowVisible());
        } else {
            translationXY(hasItems() && isLastRowVisible());
        }

    }

    private void translationXY(boolean isVisibility) {

        // INVISIBLE keeps the view in layout, so getHeight and getWidth stay valid for the
        // decoration size and the translation math while it is hidden.
        setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);


        if (isVisibility) {
            // Fires for a header as well as a footer whenever the tracked row is visible, loading
            // is enabled and no request is pending. Without a listener, isLoadComplete stays true.
            if (isLoadEnable && isLoadComplete) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                    isLoadComplete = false;
                }
            }

            int translation = calculateTranslation();
            if (isVertical) {
                ViewHelper.setTranslationY(this, translation);

            } else {
                ViewHelper.setTranslationX(this, translation);
            }

        }
    }

    private int calculateTranslation() {
        // A reversed layout swaps the ends, so a header in a reversed list is placed like a footer
        // and vice versa.
        return isHeader ? calculateTranslationXY(!isReversed)
                : calculateTranslationXY(isReversed);
    }

    private int calculateTranslationXY(boolean isTop) {
        if (!isTop) {
            // Bottom placement is scroll range minus this view's size minus the offset. For
            // example, range 2000, size 100 and offset 1500 give a translation of 400.
            int offset = getScrollOffset();
            int extra = getScrollRange() - getSize();
            return extra - offset;
        }
        // Top placement moves the view back by exactly the scrolled distance, so it moves with the
        // first row. For example, offset 300 gives -300.
        return -getScrollOffset();
    }

    private boolean hasItems() {
        // Returns false when there is no adapter or it has zero items, which keeps the view
        // hidden.
        return recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0;
    }

    private int findFirstVisiblePosition(RecyclerView.LayoutManager lm) {
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // The array has one first-visible position per span. Sorting and taking index 0 gives
            // the smallest; for example, {7, 5, 6} yields 5.
            int[] positions = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
            Arrays.sort(positions);
            return positions[0];
        }
        return RecyclerView.NO_POSITION;
    }

    private int getScrollOffset() {
        // Returns the current scroll distance along the tracked axis, in the units reported by
        // RecyclerView's compute methods.
        return isVertical ? recyclerView.computeVerticalScrollOffset() : recyclerView.computeHorizontalScrollOffset();

    }

    private int getSize() {
        return isVertical ? getHeight() : getWidth();
    }

    private int getScrollRange() {
        return isVertical ? recyclerView.computeVerticalScrollRange() : recyclerView.computeHorizontalScrollRange();
    }


    private boolean isFirstRowVisible() {


        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridlayoutManager = (GridLayoutManager) layoutManager;

            return gridlayoutManager.findFirstVisibleItemPosition() == 0;
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;


            return linearLayoutManager.findFirstVisibleItemPosition() == 0;

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;

            int[] firstPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
            Arrays.sort(firstPositions);
            return firstPositions[0] == 0;
        }
        return false;


    }


    private boolean isLastRowVisible() {

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridlayoutManager = (GridLayoutManager) layoutManager;

            return gridlayoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            return lastVisibleItem == layoutManager.getItemCount() - 1;


        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridlayoutManager = (StaggeredGridLayoutManager) layoutManager;


            int[] lastPositions = staggeredGridlayoutManager.findLastVisibleItemPositions(null);
            Arrays.sort(lastPositions);
            // The array has one entry per span, so after sorting, index spanCount-1 holds the
            // largest last-visible position. The footer counts as visible once that reaches the
            // final item; for example, {18, 19} with 20 items.
            return lastPositions[staggeredGridlayoutManager.getSpanCount() - 1] >= layoutManager.getItemCount() - 1;
        }


        return false;
    }


}
