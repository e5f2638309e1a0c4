package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

/** Stand-in for ViewPagerIndicator's ScrollBar: what is drawn under the selected tab. */
public interface ScrollBar {
    /** 在 [left, right] 之间、以 bottom 为底画出滑块 */
    void draw(Canvas canvas, int left, int right, int bottom);
}
