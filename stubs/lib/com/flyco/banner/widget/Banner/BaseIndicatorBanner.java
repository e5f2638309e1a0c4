package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.banner.widget.Banner.base.BaseBanner;

/**
 * Stand-in for FlycoBanner 1.1's BaseIndicatorBanner: a BaseBanner whose indicator is a row of dots (sizes in dp).
 * A subclass still implements onCreateItemView(int) and onTitleSlect(TextView, int).
 */
public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E, T> {
    private float mIndicatorWidth = 6;
    private float mIndicatorHeight = 6;
    private float mIndicatorCornerRadius = 3;
    private int mSelectColor = Color.WHITE;
    private int mUnselectColor = Color.parseColor("#88ffffff");
    private LinearLayout mDots;

    public BaseIndicatorBanner(Context context) {
        super(context);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T setIndicatorWidth(float indicatorWidth) {
        mIndicatorWidth = indicatorWidth;
        return (T) this;
    }

    public T setIndicatorHeight(float indicatorHeight) {
        mIndicatorHeight = indicatorHeight;
        return (T) this;
    }

    public T setIndicatorCornerRadius(float indicatorCornerRadius) {
        mIndicatorCornerRadius = indicatorCornerRadius;
        return (T) this;
    }

    public T setIndicatorSelectColor(int selectColor) {
        mSelectColor = selectColor;
        return (T) this;
    }

    @Override
    public View onCreateIndicator() {
        mDots = new LinearLayout(mContext);
        for (int i = 0; i < mDatas.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(mIndicatorWidth), dp2px(mIndicatorHeight));
            // Dots sit a fixed 6 dp apart here, while FlycoBanner's own BaseIndicatorBanner lets
            // setIndicatorGap set that gap.
            lp.leftMargin = i == 0 ? 0 : dp2px(6);
            mDots.addView(new View(mContext), lp);
        }
        return mDots;
    }

    @Override
    public void setCurrentIndicator(int position) {
        for (int i = 0; mDots != null && i < mDots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setCornerRadius(dp2px(mIndicatorCornerRadius));
            dot.setColor(i == position ? mSelectColor : mUnselectColor);
            mDots.getChildAt(i).setBackground(dot);
        }
    }
}
