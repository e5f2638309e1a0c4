/*
 * Menu screen whose four rows each start a separate activity and whose back button finishes it.
 * This screen stays underneath, so returning from a row lands here again.
 */
package com.evterel.fragment.me.artfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.artfriend.activity.ConcernActivity;
import com.evterel.fragment.me.artfriend.activity.FansActivity;
import com.evterel.fragment.me.artfriend.activity.YQFriendsActivity;

/**
 * 我的艺友：关注、粉丝、添加好友、邀请好友
 */
public class MyArtFriendActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_art_friend);
		// One listener serves all five views and dispatches on the view id in onClick.
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.rl_concern).setOnClickListener(this);
		findViewById(R.id.rl_fans).setOnClickListener(this);
		findViewById(R.id.rl_add_friend).setOnClickListener(this);
		findViewById(R.id.rl_invite).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.rl_concern:
				startActivity(new Intent(this, ConcernActivity.class));
				break;
			case R.id.rl_fans:
				startActivity(new Intent(this, FansActivity.class));
				break;
			case R.id.rl_add_friend:
				startActivity(new Intent(this, AddFriendsAct.class));
				break;
			case R.id.rl_invite:
				startActivity(new Intent(this, YQFriendsActivity.class));
				break;
			default:
				break;
		}
	}
}
