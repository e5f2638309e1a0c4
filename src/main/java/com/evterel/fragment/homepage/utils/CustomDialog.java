/*
 * Base for bottom-anchored dialogs in a fixed list layout; subclasses fill the list in initViews,
 * which runs after the layout is set so that its views can be found.
 */
package com.evterel.fragment.homepage.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import com.example.tyjcustom.R;

/**
 * 底部弹出的列表对话框，列表内容由子类在initViews中设置
 */
public abstract class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.load_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_list);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
		}
		setCanceledOnTouchOutside(true);
		initViews();
	}

	public abstract void initViews();

	/**
	 * Dismisses only while the dialog is showing, so a second call does nothing.
	 */
	public void closeDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
