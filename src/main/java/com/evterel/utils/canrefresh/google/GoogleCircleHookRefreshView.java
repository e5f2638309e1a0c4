/*
 * Draws a pull-to-refresh indicator: a filled disc with a stroked arc on a circle of half the
 * disc's radius. The owning layout reports pull progress through onPositionChange and switches
 * modes with onRefreshing and onComplete; each call only stores state and invalidates, and onDraw
 * derives the arc from that state. While refreshing, onDraw advances the start angle and schedules
 * the next frame itself, so the arc keeps turning until onComplete clears the flag. All sizes
 * scale with screen density.
 */
package com.evterel.utils.canrefresh.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.tyjcustom.R;

/**
 * CanRefreshLayout 的头部：白色圆盘上的进度弧。下拉时弧随拉动比例变长，刷新时持续转动。
 */
public class GoogleCircleHookRefreshView extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final int mDefaultHeight;
    private final float mRadius;
    private float mFraction;
    private boolean mRefreshing;
    /**
     * Angle in degrees measured from the top of the circle; it carries over between frames only
     * while refreshing, and otherwise onDraw recomputes it from mFraction.
     */
    private float mStartAngle;

    public GoogleCircleHookRefreshView(Context context) {
        this(context, null);
    }

    public GoogleCircleHookRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 this gives a 128 px default height, a 40 px disc radius and a 6 px stroke.
        mDefaultHeight = (int) (64 * density);
        mRadius = 20 * density;
        mCirclePaint.setColor(getResources().getColor(R.color.white));
        mArcPaint.setColor(getResources().getColor(R.color.refresh_arc));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(3 * density);
    }

    /** @param fraction 下拉距离与触发距离之比，1 即松手可刷新 */
    public void onPositionChange(float fraction) {
        mFraction = fraction;
        invalidate();
    }

    public void onRefreshing() {
        mRefreshing = true;
        invalidate();
    }

    public void onComplete() {
        mRefreshing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec as usual; height falls back to mDefaultHeight when the spec is
        // unspecified and is capped by an at-most limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mDefaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, mRadius, mCirclePaint);
        float r = mRadius / 2;
        mArcRect.set(cx - r, cy - r, cx + r, cy + r);
        float sweep;
        if (mRefreshing) {
            // The arc turns 8 degrees per frame, and the modulo keeps the angle within 0 to 359.
            mStartAngle = (mStartAngle + 8) % 360;
            sweep = 270;
            // Each frame requests the next one, and this is what keeps the arc spinning; once
            // mRefreshing is false no further frame is posted.
            postInvalidateOnAnimation();
        } else {
            // For example, fraction 0.5 gives start 90 and sweep 135, and fraction 1 gives start
            // 180 and the full 270 sweep; beyond 1 the sweep stays at 270 while the start keeps
            // turning.
            mStartAngle = mFraction * 180;
            sweep = Math.min(mFraction, 1f) * 270;
        }
        // drawArc measures from three o'clock, so subtracting 90 moves angle zero to twelve
        // o'clock.
        canvas.drawArc(mArcRect, mStartAngle - 90, sweep, false, mArcPaint);
    }
}
