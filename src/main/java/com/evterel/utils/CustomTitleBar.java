/*
 * Title bar whose background alpha follows how far a list has scrolled, while the backgrounds of
 * registered views fade the opposite way. The caller registers views with addViewToFadeList, sets
 * the range with setTransparentEnabled, then forwards each onScroll from the list. Every update
 * goes through setProgress, which maps 0..1 to an alpha for the bar and its complement for the
 * registered views.
 */
package com.evterel.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在列表头部上的标题栏：列表在顶部时背景透明，向上滚动时背景逐渐显出；
 * 加入渐变列表的控件（返回、分享等按钮）的背景同时逐渐隐去。
 */
public class CustomTitleBar extends RelativeLayout {

	/**
	 * Views whose backgrounds get 255 minus the bar's alpha; null and duplicates are ignored.
	 */
	private final List<View> fadeViews = new ArrayList<View>();
	private boolean transparentEnabled;
	private int fadeStart;
	private int fadeDistance;

	public CustomTitleBar(Context context) {
		super(context);
	}

	public CustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addViewToFadeList(View view) {
		if (view != null && !fadeViews.contains(view)) {
			fadeViews.add(view);
		}
	}

	/**
	 * @param enabled      是否启用渐变，不启用时背景不透明
	 * @param fadeStart    列表滚过多少像素后开始显出背景
	 * @param fadeDistance 再滚过多少像素后背景完全不透明
	 */
	public void setTransparentEnabled(boolean enabled, int fadeStart, int fadeDistance) {
		this.transparentEnabled = enabled;
		this.fadeStart = fadeStart;
		this.fadeDistance = fadeDistance;
		// Applies the starting look at once: fully clear when enabled, fully opaque when not.
		setProgress(enabled ? 0f : 1f);
	}

	/**
	 * 在列表的 OnScrollListener.onScroll 中调用
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
		if (!transparentEnabled) {
			return;
		}
		// The first child is taken as the header; how far it has moved up gives the scroll
		// distance.
		View first = view.getChildAt(0);
		// With no first child nothing is laid out yet, which counts as being at the top.
		if (firstVisibleItem > 0 || first == null) {
			// 头部已滚出屏幕
			setProgress(firstVisibleItem > 0 ? 1f : 0f);
			return;
		}
		// getTop turns negative as the row slides up, so negating it gives the pixels scrolled.
		int scrollY = -first.getTop();
		if (scrollY <= fadeStart) {
			setProgress(0f);
		} else if (fadeDistance <= 0 || scrollY >= fadeStart + fadeDistance) {
			// A fadeDistance of zero or less jumps straight to opaque past fadeStart, avoiding a
			// division by zero.
			setProgress(1f);
		} else {
			// Example: fadeStart 100, fadeDistance 200 and scrollY 150 give 0.25, so alpha 63 on
			// the bar and 192 on the faded views.
			setProgress((float) (scrollY - fadeStart) / fadeDistance);
		}
	}

	/** progress：0 完全透明，1 完全不透明 */
	private void setProgress(float progress) {
		int alpha = (int) (progress * 255);
		setBackgroundAlpha(this, alpha);
		for (View v : fadeViews) {
			setBackgroundAlpha(v, 255 - alpha);
		}
	}

	private static void setBackgroundAlpha(View view, int alpha) {
		Drawable background = view.getBackground();
		if (background != null) {
			// mutate gives this view its own drawable state, so the alpha change does not reach
			// other views sharing the same background resource.
			background.mutate().setAlpha(alpha);
		}
	}
}
