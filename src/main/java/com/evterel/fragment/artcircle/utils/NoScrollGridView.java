/*
 * Grid for list rows that hands touches on empty space to an optional listener. When the grid is
 * enabled and the touch point maps to no cell, the listener's return value replaces normal
 * handling, so returning false lets the row behind receive the gesture. Touches on a cell, or with
 * no listener set, get GridView's usual handling.
 */
package com.evterel.fragment.artcircle.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evterel.fragment.find.utils.MyGridView;

/**
 * 列表条目里的图片九宫格：不滚动；触摸落在没有图片的空白处时交给监听器决定是否消费。
 */
public class NoScrollGridView extends MyGridView {

    public interface OnTouchInvalidPositionListener {
        /**
         * @param motionEvent 触摸动作（MotionEvent 的 action）
         * @return true 表示消费该事件，false 表示交给外层条目处理
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    private OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchInvalidPosListener != null && isEnabled()
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            return mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked());
        }
        return super.onTouchEvent(ev);
    }
}
