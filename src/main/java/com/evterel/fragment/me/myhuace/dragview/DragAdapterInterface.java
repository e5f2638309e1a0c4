package com.evterel.fragment.me.myhuace.dragview;

/**
 * 可拖动排序的GridView的适配器需实现此接口
 */
public interface DragAdapterInterface {
	/** 把startPosition的条目移到endPosition */
	void reOrder(int startPosition, int endPosition);
}
