/*
 * Lets a grid item be dragged to a new cell. startDrag puts the view in drag mode, and each touch
 * move over another cell asks the adapter to reorder. Lifting, cancelling or calling clicked ends
 * the drag. The dragged cell shows at half alpha, and the optional callback hears the start
 * position and the final position.
 */
package com.evterel.fragment.me.myhuace.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 长按后可拖动条目排序的GridView，适配器需实现DragAdapterInterface
 */
public class DragGridView extends GridView {
	private DragCallback dragCallback;
	/** 是否正在拖动 */
	private boolean isDrag = false;
	/** 被拖动条目当前所在位置 */
	private int dragPosition = INVALID_POSITION;

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDragCallback(DragCallback callback) {
		this.dragCallback = callback;
	}

	/** 点击条目时结束拖动状态 */
	public void clicked(int position) {
		if (isDrag) {
			stopDrag();
		}
	}

	/** 长按开始拖动position处的条目 */
	public void startDrag(int position) {
		if (position == INVALID_POSITION) {
			return;
		}
		isDrag = true;
		dragPosition = position;
		setDragAlpha(0.5f);
		if (dragCallback != null) {
			dragCallback.startDrag(position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				// Only a different valid cell triggers a move, and only when the adapter
				// implements DragAdapterInterface; otherwise the drag just continues.
				if (position != INVALID_POSITION && position != dragPosition
						&& getAdapter() instanceof DragAdapterInterface) {
					// Restore the old cell before the reorder, then dim whatever cell sits at the
					// new position.
					setDragAlpha(1f);
					((DragAdapterInterface) getAdapter()).reOrder(dragPosition, position);
					dragPosition = position;
					setDragAlpha(0.5f);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
		}
		// Touches are consumed in drag mode, so the grid's own scrolling and click handling do not
		// run until the drag ends.
		return true;
	}

	private void stopDrag() {
		setDragAlpha(1f);
		isDrag = false;
		if (dragCallback != null) {
			dragCallback.endDrag(dragPosition);
		}
	}

	private void setDragAlpha(float alpha) {
		// The child index is the position minus the first visible one, e.g. 12 - 8 = 4; an
		// off-screen item gives null and is skipped.
		View child = getChildAt(dragPosition - getFirstVisiblePosition());
		if (child != null) {
			child.setAlpha(alpha);
		}
	}
}
