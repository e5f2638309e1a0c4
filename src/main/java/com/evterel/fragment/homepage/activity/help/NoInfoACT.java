/*
 * Static notice screen for a tag whose work has no information; it shows one layout without a
 * title bar, and the back control finishes it.
 */
package com.evterel.fragment.homepage.activity.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.tyjcustom.R;

/**
 * 标签对应的作品暂无信息
 */
public class NoInfoACT extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_noinfo);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
