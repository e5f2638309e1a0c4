/*
 * Checks when LoadMoreListView asks for more data. A 40-row list is laid out at 480 by 800, and
 * each check is triggered by telling the list that scrolling went idle. The counter shows it asks
 * once when the footer is in view, waits for onLoadComplete, and stays silent when there is no
 * more data or a linked refresh view is refreshing.
 */
package com.evterel.utils.refresh;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

    /**
     * An exact 480 by 800 size keeps the 40 simple rows from all fitting, so the footer starts off
     * screen.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * This calls the list's own scroll listener with SCROLL_STATE_IDLE, as happens when a scroll
     * ends.
     */
    private static void stopScrolling(LoadMoreListView list) {
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void loadMoreAsksOnceAtTheEndUntilCompleteAndNotWithoutMoreDataOrWhileRefreshing() {
        Context context = RuntimeEnvironment.getApplication();
        LoadMoreListView list = new LoadMoreListView(context);
        final int[] calls = {0};
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                calls[0]++;
            }
        });
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            items.add("item " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        layout(list);
        stopScrolling(list);
        assertEquals("top of a long list", 0, calls[0]);

        // Selecting the last row and laying out again brings the last rows and the footer into
        // view.
        list.setSelection(items.size() - 1);
        layout(list);
        stopScrolling(list);
        assertEquals("footer in view", 1, calls[0]);
        // A second idle while loading does not ask again.
        stopScrolling(list);
        assertEquals("still loading", 1, calls[0]);
        list.onLoadComplete();
        stopScrolling(list);
        assertEquals("after onLoadComplete", 2, calls[0]);

        // The load is completed first, so only the no-more-data flag can be what stops the next
        // call. The footer tip then shows the no-more-data text.
        list.onLoadComplete();
        list.setHaveMoreData(false);
        stopScrolling(list);
        assertEquals("no more data", 2, calls[0]);
        assertEquals("没有更多数据了", list.getTipContext().getText().toString());

        list.setHaveMoreData(true);
        // While the linked refresh view is refreshing, load-more is held back. Once refreshing
        // stops, the next idle asks again.
        RefreshAndLoadMoreView refresh = new RefreshAndLoadMoreView(context);
        list.setRefreshAndLoadMoreView(refresh);
        refresh.setRefreshing(true);
        stopScrolling(list);
        assertEquals("refreshing", 2, calls[0]);
        refresh.setRefreshing(false);
        stopScrolling(list);
        assertEquals(3, calls[0]);
    }
}
