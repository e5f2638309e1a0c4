/*
 * Adds a back-to-top button to the footer, with visibility driven by the list's first visible
 * item: hidden while that item is among the first 10 positions, shown beyond them. The button is
 * read from a static field of FindAlbumFragment on each event. It can be null until that fragment
 * sets it, and the listener then does nothing.
 */
package com.evterel.fragment.find.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evterel.fragment.find.fragment.FindAlbumFragment;

/**
 * 发现-作品集列表的加载更多尾部(RVHeaderFooter)，另外在滑过前10项后显示返回顶部按钮
 */
public class FindAlbumRVHeaderFooter extends RVHeaderFooter {

    public FindAlbumRVHeaderFooter(Context context) {
        super(context);
    }

    public FindAlbumRVHeaderFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 返回顶部按钮 */
    protected ImageView backTopView() {
        return FindAlbumFragment.iv_pic;
    }

    @Override
    public void attachTo(RecyclerView recycler, boolean isHeader) {
        super.attachTo(recycler, isHeader);
        // Removing first keeps repeated attachTo calls from registering the same listener twice.
        recycler.removeOnScrollListener(backTopListener);
        recycler.addOnScrollListener(backTopListener);
    }

    private RecyclerView.OnScrollListener backTopListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            //停止滑动时，前10项内隐藏返回顶部
            if (newState == RecyclerView.SCROLL_STATE_IDLE && backTopView() != null) {
                // When scrolling stops, position alone decides: index 9 or below hides the button,
                // and 10 or more shows it.
                backTopView().setVisibility(firstVisible(recyclerView) < 10 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy != 0 && backTopView() != null) {
                // While scrolling, the button hides near the top in either direction but only
                // appears on a downward scroll (dy > 0). Scrolling up past item 10 leaves it as it
                // was until the idle check settles it.
                if (firstVisible(recyclerView) < 10) {
                    backTopView().setVisibility(View.GONE);
                } else if (dy > 0) {
                    backTopView().setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private static int firstVisible(RecyclerView recyclerView) {
        // Assumes a LinearLayoutManager or a subclass such as GridLayoutManager; any other layout
        // manager makes this cast throw.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }
}
