/*
 * Reuses the contact-picking friend screen, overriding its title, confirmation text and send step.
 * The chosen phone number is posted, with the badge id from the "Id" extra, to the friend-request
 * endpoint through the base class's post.
 */
package com.evterel.fragment.me.data.badge.activity;

import com.evterel.fragment.me.artfriend.activity.PhoneFriendActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * 好友推荐徽章（extra Id，0109）：从通讯录选好友，请他为自己推荐
 */
public class RequestFriendActivity extends PhoneFriendActivity {

	@Override
	protected String getTitleText() {
		return "请好友推荐";
	}

	@Override
	protected String getConfirmText(String name) {
		return "请 " + name + " 为您推荐？";
	}

	@Override
	protected void send(String phone) {
		post(OkHttpUtils.post().url(URLTOServer.RequestFriend)
				.addParams("badgeId", getIntent().getStringExtra("Id"))
				.addParams("phone", phone), phone);
	}
}
