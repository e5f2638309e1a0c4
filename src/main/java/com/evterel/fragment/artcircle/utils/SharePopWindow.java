/*
 * Shows a full-width share sheet inflated from share_alert_dialog. The two share icons forward to
 * the caller's click listener, the btn_qx button closes the sheet, and a touch released above the
 * pop_layout region also closes it. The window is focusable and has a transparent background, so
 * it takes input while open.
 */
package com.evterel.fragment.artcircle.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.example.tyjcustom.R;

public class SharePopWindow extends PopupWindow {

	private View mMenuView;
	private final Button btn_qx;
	private final ImageView iv_friend_icon;
	private final ImageView iv_friends_icon;

	public SharePopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_alert_dialog, null);
		iv_friend_icon = (ImageView) mMenuView.findViewById(R.id.iv_friend_icon);
		iv_friends_icon = (ImageView) mMenuView.findViewById(R.id.iv_friends_icon);
		btn_qx = (Button) mMenuView.findViewById(R.id.btn_qx);

		btn_qx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharePopWindow.this.dismiss();
			}
		});
		// Both icons share one listener, so the caller tells them apart by view id and decides
		// whether to dismiss.
		iv_friends_icon.setOnClickListener(itemsOnClick);
		iv_friend_icon.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);
		// Dismiss when the touch is released above the popup content
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are relative to mMenuView: with pop_layout's top at 300 px, a
				// release at y 120 dismisses and one at 400 does not. Returning true consumes
				// every touch that reaches the root.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
