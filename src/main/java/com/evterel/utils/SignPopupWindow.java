/*
 * Bottom popup holding a comment EditText and a send TextView, inflated from pop_comment. It dims
 * the owning activity's window to half alpha as soon as it is constructed and restores full alpha
 * in its dismiss listener. Callers fetch the send view and the text field to attach their own
 * handlers, then read the trimmed input with getTextPinglun.
 */
package com.evterel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.tyjcustom.R;

public class SignPopupWindow extends PopupWindow {
	private Activity ac;
	private EditText edit;

	private TextView tv_send;
	private View mMenuView;
	@SuppressWarnings("deprecation")
	public SignPopupWindow(Activity context) {
		super(context);
		this.ac=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_comment, null);
		edit = (EditText) mMenuView.findViewById(R.id.edit);
		tv_send = (TextView) mMenuView.findViewById(R.id.tv_send);
		// Dimming happens here rather than on show, so the window stays dimmed until this popup is
		// dismissed.
		backgroundAlpha(0.5f);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		this.setBackgroundDrawable(dw);
		// Making the window focusable and setting ADJUST_RESIZE lets the keyboard open for the
		// text field and resize the layout above it.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A press in the part of the content view above the top edge of pop_layout
					// closes the popup, and every touch is consumed.
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

	}

	public TextView getwidget() {
		tv_send = (TextView) mMenuView.findViewById(R.id.tv_send);
		return tv_send;
	}
	public EditText getEditText() {
		edit = (EditText) mMenuView.findViewById(R.id.edit);
		return edit;
	}
	public String getTextPinglun() {
		return edit.getText().toString().trim();
	}
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
		lp.alpha = bgAlpha; 
		ac.getWindow().setAttributes(lp);
	}
}
