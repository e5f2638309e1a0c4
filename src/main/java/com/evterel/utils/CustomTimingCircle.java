/*
 * Draws a full background ring and, over it, an arc covering progress/max of the circle, starting
 * at twelve o'clock and going clockwise. setMax and setProgress each store their value and request
 * a redraw.
 */
package com.evterel.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.tyjcustom.R;

/**
 * 启动页倒计时圆环：底环上从 12 点方向顺时针画出 progress / max 的进度弧。
 */
public class CustomTimingCircle extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Defaults to 100, so progress alone reads as a percentage.
     */
    private int mMax = 100;
    private int mProgress;

    public CustomTimingCircle(Context context) {
        this(context, null);
    }

    public CustomTimingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2dp stroke shared by both paints, e.g. 6px on a density-3 screen.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(getResources().getColor(R.color.timing_circle_ring));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(getResources().getColor(R.color.timing_circle_progress));
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the line
        // inside the view.
        float half = mRingPaint.getStrokeWidth() / 2;
        // Uses the shorter side, so on a non-square view the ring is anchored at the top-left.
        float size = Math.min(getWidth(), getHeight());
        mOval.set(half, half, size - half, size - half);
        canvas.drawOval(mOval, mRingPaint);
        // Avoids division by zero: with a max of zero or less, only the ring is drawn.
        if (mMax > 0) {
            // -90 degrees is twelve o'clock; e.g. progress 25 of 100 sweeps 90 degrees, to three
            // o'clock.
            canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mProgressPaint);
        }
    }
}
