/*
 * Shows the FAQ layout for tag reading, which the tag-identify screen opens from its help entry;
 * the back control finishes it.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.tyjcustom.R;

/**
 * 认证读标签时的常见问题
 */
public class ITQuest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called ahead of setContentView because window features cannot be requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_itquest);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
