/*
 * Receives the item position when a grid drag starts and when it ends.
 */
package com.evterel.fragment.me.myhuace.dragview;

/**
 * 拖动开始和结束的回调
 */
public interface DragCallback {
	void startDrag(int position);

	void endDrag(int position);
}
