package com.xw.repo.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for com.xw.repo.refresh's PullToRefreshLayout (not served by any registry): wraps one scrolling child
 * (e.g. a PullListView). Pulling down at the top asks for a refresh, pulling up at the bottom asks for more;
 * the content stays pulled aside until refreshFinish / loadMoreFinish. Usable in layouts.
 */
public class PullToRefreshLayout extends FrameLayout {
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private final TextView header;
    private final TextView footer;
    private final int triggerDistance;
    private final int touchSlop;
    private OnRefreshListener listener;
    private int state = IDLE;
    private float downY;
    private float pull;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = makeHint(Gravity.TOP);
        footer = makeHint(Gravity.BOTTOM);
    }

    private TextView makeHint(int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setVisibility(INVISIBLE);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance, gravity));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(boolean success) {
        finish(header, success ? "刷新成功" : "刷新失败");
    }

    public void loadMoreFinish(boolean success) {
        finish(footer, success ? "加载成功" : "加载失败");
    }

    private void finish(final TextView hint, String text) {
        hint.setText(text);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = IDLE;
                movePull(0);
            }
        }, 300);
    }

    /** 除提示文字外的唯一子 View */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != header && v != footer) {
                return v;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != IDLE) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && !content.canScrollVertically(-1)) {
                state = PULL_DOWN;
            } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
                state = PULL_UP;
            }
            if (state != IDLE) {
                downY = ev.getY();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != PULL_DOWN && state != PULL_UP) {
            return state != IDLE;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                movePull(state == PULL_DOWN ? Math.max(0, dy) : Math.min(0, dy));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(pull) < triggerDistance || listener == null) {
                    state = IDLE;
                    movePull(0);
                } else if (state == PULL_DOWN) {
                    state = REFRESHING;
                    header.setText("正在刷新...");
                    movePull(triggerDistance);
                    listener.onRefresh(this);
                } else {
                    state = LOADING;
                    footer.setText("正在加载...");
                    movePull(-triggerDistance);
                    listener.onLoadMore(this);
                }
                break;
        }
        return true;
    }

    private void movePull(float distance) {
        pull = distance;
        View content = content();
        if (content != null) {
            content.setTranslationY(distance);
        }
        header.setVisibility(distance > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(distance < 0 ? VISIBLE : INVISIBLE);
        if (state == PULL_DOWN) {
            header.setText(distance >= triggerDistance ? "释放立即刷新" : "下拉刷新");
        } else if (state == PULL_UP) {
            footer.setText(-distance >= triggerDistance ? "释放立即加载" : "上拉加载更多");
        }
    }
}
