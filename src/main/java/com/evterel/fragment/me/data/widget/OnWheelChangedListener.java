/*
 * Callback fired when a WheelView's selected index changes, given the old and the new index.
 */
package com.evterel.fragment.me.data.widget;

/**
 * 滚轮选中项变化的回调
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
