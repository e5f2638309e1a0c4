/*
 * Placeholder screen with only a back arrow; it needs no variables or data, so only initViews does
 * any work.
 */
package com.evterel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.tyjcustom.R;

/**
 * 尚未开放的功能的占位页面
 */
public class UnderConstruction extends BaseActivity {

	@Override
	protected void initVariables() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_under_construction);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void loadData() {
	}
}
