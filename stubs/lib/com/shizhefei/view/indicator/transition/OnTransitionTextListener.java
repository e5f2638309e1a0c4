package com.shizhefei.view.indicator.transition;

import android.animation.ArgbEvaluator;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

/** Stand-in for ViewPagerIndicator's OnTransitionTextListener: blends a text tab's colour and size (sp) by how selected it is. */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();
    private int selectColor;
    private int unSelectColor;
    private float selectSize = -1;
    private float unSelectSize = -1;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView tv = (TextView) view;
        tv.setTextColor((Integer) ARGB.evaluate(selectPercent, unSelectColor, selectColor));
        if (selectSize > 0) {
            tv.setTextSize(unSelectSize + (selectSize - unSelectSize) * selectPercent);
        }
    }
}
