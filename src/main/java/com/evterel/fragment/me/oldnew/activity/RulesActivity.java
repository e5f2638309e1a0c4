/*
 * Shows the static rules layout, with nothing loaded at run time; the back button only finishes
 * the activity.
 */
package com.evterel.fragment.me.oldnew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.tyjcustom.R;

/**
 * 一荐千金活动规则
 */
public class RulesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_oldnew_rules);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
