/*
 * Frame layout that turns a downward drag at the top of its content into a refresh. All movement
 * is held in one value, mPull: finger drags set it directly and animations move it via animateTo,
 * both through setPull, then applyPull turns it into translations of the header and, in CLASSIC
 * style, of every other child. Releasing at the trigger distance starts refreshing and parks the
 * header until refreshComplete animates it back. A GoogleCircleHookRefreshView header is told of
 * position changes, refresh start and completion.
 */
package com.evterel.utils.canrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.example.tyjcustom.R;

/**
 * 下拉刷新布局。子视图：头部 R.id.can_refresh_header（可省略）与内容 R.id.can_content_view（如 RecyclerView）。
 * 内容到顶后继续下拉，头部从上方滑出；松手时下拉距离达到头部高度即进入刷新并回调 onRefresh，
 * 直到调用 refreshComplete 才收起，刷新期间不会再次触发。
 * 上拉加载更多由内容里的 RVHeaderFooter 负责，这里不放 footer。
 */
public class CanRefreshLayout extends FrameLayout {

    /** 头部样式：经典，内容随下拉一起下移；其他样式头部盖在内容上方滑出 */
    public static final int CLASSIC = 0;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View mHeader;
    private View mContent;
    private int mHeaderStyle = CLASSIC;
    private OnRefreshListener mOnRefreshListener;
    /**
     * True from a triggering release until refreshComplete; blocks new drags meanwhile.
     */
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;
    /**
     * Current pull in pixels, kept between 0 and twice the trigger distance.
     */
    private float mPull;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private final int mDefaultTrigger;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Fallback trigger of 64dp, e.g. 192px at density 3.
        mDefaultTrigger = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = findViewById(R.id.can_refresh_header);
        mContent = findViewById(R.id.can_content_view);
        if (mHeader != null) {
            // Drawn above the content so that, outside CLASSIC style, it slides over the list
            // instead of under it.
            mHeader.bringToFront();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * @param headerStyle 头部样式，见 {@link #CLASSIC}
     * @param footerStyle 没有 footer，不使用
     */
    public void setStyle(int headerStyle, int footerStyle) {
        mHeaderStyle = headerStyle;
    }

    /** 没有上拉 footer，不使用 */
    public void setMaxFooterHeight(int maxFooterHeight) {
    }

    /** 没有上拉 footer，没有要结束的加载 */
    public void loadMoreComplete() {
    }

    public void refreshComplete() {
        // Calls made when no refresh is running do nothing.
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        if (mHeader instanceof GoogleCircleHookRefreshView) {
            ((GoogleCircleHookRefreshView) mHeader).onComplete();
        }
        animateTo(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplies translations after layout, when the header's height is known; at pull 0 this
        // puts the header just above the top edge.
        applyPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
        }
        // Returning true once a drag starts takes the gesture from the child, which gets a cancel,
        // and later moves arrive in onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (mDragging) {
                    // Subtracting the slop starts the pull near 0 instead of jumping, and halving
                    // adds resistance: with slop 8, a finger 208px below the down point pulls
                    // 100px.
                    setPull((ev.getY() - mDownY - mTouchSlop) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                break;
        }
        // Always consumes, so the rest of the gesture keeps coming here even when no child took
        // the down event.
        return true;
    }

    private void startDragIfPulled(float y) {
        // A drag starts only for a downward move past the slop, while not refreshing, with the
        // content already at its top.
        if (!mDragging && !mRefreshing && y - mDownY > mTouchSlop && !canContentScrollUp()) {
            mDragging = true;
            if (mAnimator != null) {
                // Stops any running return animation so it does not fight the finger.
                mAnimator.cancel();
            }
        }
    }

    private boolean canContentScrollUp() {
        // With no content view the layout counts as at the top, so pulling is allowed.
        return mContent != null && mContent.canScrollVertically(-1);
    }

    private int triggerDistance() {
        // Header height is 0 before layout, so the default applies until then.
        return mHeader != null && mHeader.getHeight() > 0 ? mHeader.getHeight() : mDefaultTrigger;
    }

    private void release() {
        int trigger = triggerDistance();
        // Example with a 150px header: pull 180 starts a refresh and animates back to 150; pull
        // 120 springs back to 0.
        if (mPull >= trigger) {
            mRefreshing = true;
            animateTo(trigger);
            if (mHeader instanceof GoogleCircleHookRefreshView) {
                ((GoogleCircleHookRefreshView) mHeader).onRefreshing();
            }
            if (mOnRefreshListener != null) {
                // Called after the park animation starts; the header stays shown until
                // refreshComplete.
                mOnRefreshListener.onRefresh();
            }
        } else {
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current pull, so an interrupted animation continues from where the
        // header is.
        mAnimator = ValueAnimator.ofFloat(mPull, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setPull, so the clamp, header callback and translations
                // stay in step.
                setPull((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setPull(float pull) {
        int trigger = triggerDistance();
        // Clamps to between 0 and twice the trigger: a 150px trigger caps the pull at 300px.
        mPull = Math.max(0, Math.min(pull, trigger * 2));
        // The header gets the pull as a fraction of the trigger: 0 at rest, 1 at the trigger, up
        // to 2; e.g. 75 of 150 gives 0.5.
        if (mHeader instanceof GoogleCircleHookRefreshView) {
            ((GoogleCircleHookRefreshView) mHeader).onPositionChange(mPull / trigger);
        }
        applyPull();
    }

    private void applyPull() {
        if (mHeader != null) {
            // At pull 0 the header sits its own height above its laid-out position; at a pull
            // equal to its height it is fully visible.
            mHeader.setTranslationY(mPull - mHeader.getHeight());
        }
        // In CLASSIC style every other child moves down with the pull; other styles leave the
        // content still and only the header slides in.
        if (mHeaderStyle == CLASSIC) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeader) {
                    child.setTranslationY(mPull);
                }
            }
        }
    }
}
