/*
 * Sets per-item offsets so grid columns stay equal in width while keeping a gap of space between
 * them. The column comes from the adapter position modulo the span count. With includeEdge, the
 * outer sides also get space; without it, only inner gaps do.
 */
package com.evterel.fragment.shoppingmall.homepage.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格（或单列）RecyclerView 的条目间距：各列宽度均分 space；includeEdge 为 true 时四周外沿也留 space。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean includeEdge;

    public SpaceItemDecoration(int space, boolean includeEdge) {
        this.space = space;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position, such as ones being removed, get their offsets left
        // unchanged.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Any other layout manager is treated as a single column, so column is always 0.
        int spanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        // Assumes every item occupies exactly one span; items spanning more would be given the
        // wrong column.
        int column = position % spanCount;
        if (includeEdge) {
            // With space 30 and 3 columns, the left/right offsets are 30/10, 20/20 and 10/30.
            // Every column totals 40, and each inner gap is 10+20 = 30.
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
            // Only the first row gets a top edge; every row gets a bottom offset.
            if (position < spanCount) {
                outRect.top = space;
            }
            outRect.bottom = space;
        } else {
            // With space 30 and 3 columns, the left/right offsets are 0/20, 10/10 and 20/0. Each
            // inner gap is 30 and the outer sides get 0.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            // Every row except the first gets space above it, producing gaps between rows only.
            if (position >= spanCount) {
                outRect.top = space;
            }
        }
    }
}
