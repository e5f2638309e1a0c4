/*
 * Builds a CanRefreshLayout by hand with a refresh header and a content view, lays it out at 480
 * by 800, and drives it with synthetic drags. A counter records each onRefresh call, which checks
 * when a refresh starts and that none starts again until refreshComplete.
 */
package com.evterel.utils.canrefresh;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CanRefreshLayoutTest {

    /**
     * One drag: down at y=10, a single move straight to 10 + distance, and up there, all at x=100
     * with timestamps 10 ms apart. The whole distance arrives in one move event.
     */
    private static void pull(View view, float distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    @Test
    public void pullPastTheHeaderRefreshesOnceUntilRefreshComplete() {
        Context context = RuntimeEnvironment.getApplication();
        CanRefreshLayout layout = new CanRefreshLayout(context);
        View header = new GoogleCircleHookRefreshView(context);
        // Each child gets its id from R.id before being added. onFinishInflate is normally called
        // by the layout inflater, so it is called here directly after the children are added.
        header.setId(R.id.can_refresh_header);
        View content = new View(context);
        content.setId(R.id.can_content_view);
        layout.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.onFinishInflate();
        // Measuring and laying out gives the header a real height, which a pull distance can be
        // compared against.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        final int[] calls = {0};
        layout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }
        });

        // A 30 pixel pull is too short to refresh, while 400 pixels is past the header.
        pull(layout, 30);
        assertEquals("short pull", 0, calls[0]);
        pull(layout, 400);
        assertEquals("pulled past the header", 1, calls[0]);
        // While a refresh is running, another full pull does not fire onRefresh.
        pull(layout, 400);
        assertEquals("still refreshing", 1, calls[0]);
        // refreshComplete re-arms the layout, so the next full pull refreshes again.
        layout.refreshComplete();
        pull(layout, 400);
        assertEquals("after refreshComplete", 2, calls[0]);
    }
}
