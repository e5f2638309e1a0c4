/*
 * Menu screen with two entries: real-name verification and the art-identity badge list. The
 * art-identity entry passes on whose badges to show as "intentUserId": the launching intent's
 * "userId" when present, otherwise the signed-in user's id from the "data" preferences.
 */
package com.evterel.fragment.me.data.badge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.data.activity.RealNameActivity;
import com.evterel.fragment.me.data.badge.activity.ArtIdentitySelectActivity;

/**
 * 我的徽章：实名认证与艺术身份认证入口
 */
public class MyBadge extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_badge);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.rl_realname).setOnClickListener(this);
		findViewById(R.id.rl_art_identity).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.rl_realname:
				startActivity(new Intent(this, RealNameActivity.class));
				break;
			case R.id.rl_art_identity:
				Intent intent = new Intent(this, ArtIdentitySelectActivity.class);
				// 他人主页打开时带其 userId，否则是自己的徽章
				String userId = getIntent().getStringExtra("userId");
				// If neither source has an id, the extra is null.
				intent.putExtra("intentUserId", userId != null ? userId : getSharedPreferences("data", Context.MODE_PRIVATE).getString("userId", null));
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
