/*
 * Shows one work's name, album and picture from intent extras. Tapping either share icon hands
 * WXEntryActivity the extras it needs and then closes this screen. A network check runs first, and
 * with no connection nothing is started.
 */
package com.evterel.fragment.find.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 分享画册中的一件作品到微信好友或朋友圈
 */
public class ShareCollActivity extends Activity implements View.OnClickListener {

	/**
	 * All four come only from the launching intent; any may be null if the caller omits it.
	 */
	private String collName, albumName, userId, collPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_share_coll);
		ImageLoaderUtils.initBigImageLoader(this);
		Intent intent = getIntent();
		collName = intent.getStringExtra("collName");
		albumName = intent.getStringExtra("albumName");
		userId = intent.getStringExtra("userId");
		collPic = intent.getStringExtra("collPic");
		((TextView) findViewById(R.id.tv_coll_name)).setText(collName);
		((TextView) findViewById(R.id.tv_album_name)).setText(albumName);
		ImageLoader.getInstance().displayImage(collPic, (ImageView) findViewById(R.id.iv_coll_pic),
				ImageLoaderUtils.getDisplayOptions());
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.iv_friends_icon).setOnClickListener(this);
		findViewById(R.id.iv_friend_icon).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_friends_icon://分享给朋友
				share(WXEntryActivity.SHARE_TO_FRIENDS);
				break;
			case R.id.iv_friend_icon://分享到朋友圈
				share(WXEntryActivity.SHARE_TO_FRIENDS_CIRCLE);
				break;
			// Back, or any other registered view without its own case, just closes the screen.
			default:
				finish();
				break;
		}
	}

	private void share(String shareToWhere) {
		if (!CheckNetConnect.isNetworkAvailable(this)) {
			Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, WXEntryActivity.class);
		// The shared link points at the owner's personal page, e.g. the configured URL followed by
		// "?userId=42", not at the work itself.
		intent.putExtra("contentStr", URLTOServer.WXPersonalInfoUrl + "?userId=" + userId);
		intent.putExtra("shareType", "blogShare");
		intent.putExtra("shareToWhere", shareToWhere);
		// The title is the work name alone when no album name was given. Otherwise it is the album
		// name wrapped in the two escaped characters, followed by the work name.
		intent.putExtra("nickName", albumName == null ? collName : "\u3010" + albumName + "\u3011" + collName);
		intent.putExtra("content", collName);
		// Swaps every bigAbbrImg in the picture URL for samAbbrImg, so ".../bigAbbrImg/a.jpg"
		// becomes ".../samAbbrImg/a.jpg". With no picture the icon is an empty string.
		intent.putExtra("iconUrl", collPic == null ? "" : collPic.replace("bigAbbrImg", "samAbbrImg"));
		startActivity(intent);
		// Finished right after launching, so coming back from the share doesn't return to this
		// screen.
		finish();
	}
}
