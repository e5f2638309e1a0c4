/*
 * Shown by IdentifyPaySuccess when the entry flag is not "1"; on creation it clears the activities
 * tracked by TyjActivityManager, and both the back image and the Back key simply close it.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.example.tyjcustom.R;
import com.evterel.fragment.homepage.utils.TyjActivityManager;

public class WorksFalse extends Activity {
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗体标题栏
		setContentView(R.layout.act_worksfalse);
		// Runs as soon as the layout is set, before any view is bound, so the tracked activities
		// are cleared each time this screen is created.
		TyjActivityManager.removeAllActivity();
		initViews();
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.imageView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
