package com.canyinghao.canrecyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Stand-in for CanRecyclerView's CanItemDecoration (mid-2016 API), not served by any registry: leaves an empty
 * band of the header's or footer's size before the first row or after the last row, where that view is shown.
 */
public class CanItemDecoration extends RecyclerView.ItemDecoration {
    private final RecyclerView.LayoutManager layoutManager;
    private boolean isHeader;
    private int height;
    private int width;

    public CanItemDecoration(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public CanItemDecoration setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
        return this;
    }

    public CanItemDecoration setHeight(int height) {
        this.height = height;
        return this;
    }

    public CanItemDecoration setWidth(int width) {
        this.width = width;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == RecyclerView.NO_POSITION || count == 0) {
            return;
        }
        int spans = 1;
        int row = position;
        int lastRow = count - 1;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            spans = grid.getSpanCount();
            row = grid.getSpanSizeLookup().getSpanGroupIndex(position, spans);
            lastRow = grid.getSpanSizeLookup().getSpanGroupIndex(count - 1, spans);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spans = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            row = position < spans ? 0 : position >= count - spans ? lastRow : 1;
        }
        boolean inRow = isHeader ? row == 0 : row == lastRow;
        if (!inRow) {
            return;
        }
        boolean vertical = true;
        boolean reversed = false;
        if (layoutManager instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
            reversed = ((LinearLayoutManager) layoutManager).getReverseLayout();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            vertical = ((StaggeredGridLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
            reversed = ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
        }
        // 头部在开始一侧，尾部在结束一侧；反向布局时两侧互换
        boolean atStart = isHeader != reversed;
        if (vertical) {
            if (atStart) outRect.top = height;
            else outRect.bottom = height;
        } else {
            if (atStart) outRect.left = width;
            else outRect.right = width;
        }
    }
}
