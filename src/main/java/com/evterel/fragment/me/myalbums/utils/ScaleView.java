/*
 * Pinch-zoom image view: a ScaleGestureDetector sees every touch and scales the view itself, while
 * one-finger events still reach ImageView. A second finger switches to a scaling mode that takes
 * all events until the gesture ends.
 */
package com.evterel.fragment.me.myalbums.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放（1 到 4 倍，以开始缩放时两指中点为中心）的图片；不缩放时的单击照常触发 OnClickListener。
 */
public class ScaleView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;
    private boolean mScaling;

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The pivot is set only when starting from 1x, so later pinches on a zoomed image
                // keep the first centre.
                if (mScale == 1f) {
                    setPivotX(detector.getFocusX());
                    setPivotY(detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1–4: 3 × 1.5 = 4.5 becomes 4, and 1 × 0.8 becomes 1.
                mScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                setScaleX(mScale);
                setScaleY(mScale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 && !mScaling) {
            mScaling = true;
            // A cancel sent to ImageView drops any pending press, so lifting after a pinch is not
            // a click.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mScaling) {
            int action = event.getActionMasked();
            // ACTION_UP arrives only when the last finger lifts, so the whole multi-finger gesture
            // is consumed.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mScaling = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
