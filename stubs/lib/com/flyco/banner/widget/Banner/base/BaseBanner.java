package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FlycoBanner 1.1's BaseBanner (com.flyco.banner), not served by any registry: a ViewPager of item
 * views with a bottom bar (title, indicator) that turns the page by itself every few seconds. Usable in layouts.
 * A subclass creates each page in onCreateItemView(position) and fills the title in onTitleSlect(tv, position);
 * onCreateIndicator/setCurrentIndicator draw the indicator (BaseIndicatorBanner has them).
 * E: element type, T: the subclass (for chained setters).
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {
    /**
     * The page turns every 5000 ms and that interval is fixed in this stub, while FlycoBanner's
     * own BaseBanner lets setDelay and setPeriod change the first wait and the interval.
     */
    private static final long DELAY = 5000;

    protected Context mContext;
    protected DisplayMetrics mDisplayMetrics;
    protected List<E> mDatas = new ArrayList<>();
    protected int mCurrentPositon;

    private final ViewPager mViewPager;
    private final TextView mTvTitle;
    private final LinearLayout mLlIndicatorContainer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoScrollEnable = true;
    private boolean mSourceChanged;
    private OnItemClickL mOnItemClickL;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (mDatas.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size());
            }
            mHandler.postDelayed(this, DELAY);
        }
    };

    public BaseBanner(Context context) {
        this(context, null);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();

        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp2px(10);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        mTvTitle = new TextView(context);
        mTvTitle.setTextColor(Color.WHITE);
        mTvTitle.setSingleLine(true);
        bar.addView(mTvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mLlIndicatorContainer = new LinearLayout(context);
        bar.addView(mLlIndicatorContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, lp);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPositon = position;
                onTitleSlect(mTvTitle, position);
                setCurrentIndicator(position);
            }
        });
    }

    /** 创建第 position 页的 View */
    public abstract View onCreateItemView(int position);

    /** 第 position 页被选中时设置标题 */
    public abstract void onTitleSlect(TextView tv, int position);

    /** 创建指示器 View，放在底栏右侧 */
    public abstract View onCreateIndicator();

    /** 指示器显示第 position 页 */
    public abstract void setCurrentIndicator(int position);

    public T setSource(List<E> list) {
        mDatas = list == null ? new ArrayList<E>() : list;
        mSourceChanged = true;
        return (T) this;
    }

    /** 显示数据并开始自动翻页 */
    public void startScroll() {
        if (mSourceChanged) {
            mSourceChanged = false;
            mCurrentPositon = 0;
            mViewPager.setAdapter(new InnerBannerAdapter());
            mLlIndicatorContainer.removeAllViews();
            View indicator = onCreateIndicator();
            if (indicator != null) {
                mLlIndicatorContainer.addView(indicator);
            }
            if (!mDatas.isEmpty()) {
                onTitleSlect(mTvTitle, 0);
                setCurrentIndicator(0);
            }
        }
        goOnScroll();
    }

    public void goOnScroll() {
        mHandler.removeCallbacks(mScrollTask);
        if (mAutoScrollEnable && mDatas.size() > 1) {
            mHandler.postDelayed(mScrollTask, DELAY);
        }
    }

    public void pauseScroll() {
        mHandler.removeCallbacks(mScrollTask);
    }

    public T setAutoScrollEnable(boolean autoScrollEnable) {
        mAutoScrollEnable = autoScrollEnable;
        if (!autoScrollEnable) {
            pauseScroll();
        }
        return (T) this;
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        mOnItemClickL = onItemClickL;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseScroll();
    }

    protected int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mDisplayMetrics);
    }

    public interface OnItemClickL {
        void onItemClick(int position);
    }

    private class InnerBannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = onCreateItemView(position);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickL != null) {
                        mOnItemClickL.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
