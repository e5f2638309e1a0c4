/*
 * Shows a full-screen popup for an album cover with back, share, care and collection controls.
 * Back and a tap on the fl_total frame both close it with no exit animation. Share, care and
 * collection only show a short toast.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;

/**
 * 专辑封面弹出页的点击事件
 *
 */
public class AlbumCoverClickActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_care,ll_collection;
	private FrameLayout fl_total;
	private ImageView iv_back,iv_share;
	private RelativeLayout rl_total;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_me_albumcoverclick);
		initview();
	}
	private void initview() {
		ll_care = (LinearLayout)findViewById(R.id.ll_care);
		ll_care.setOnClickListener(this);
		ll_collection = (LinearLayout)findViewById(R.id.ll_collection);
		ll_collection.setOnClickListener(this);
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_share = (ImageView)findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		
		fl_total = (FrameLayout)findViewById(R.id.fl_total);
		fl_total.setOnClickListener(this);
	}
	
	/**
	 * Every control set up in initview shares this one listener, which tells them apart by view
	 * id; any other id falls to default and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.iv_share:
			Toast.makeText(getApplicationContext(), "分享", Toast.LENGTH_SHORT).show();
			break;
		// Tapping fl_total closes the popup exactly as the back button does.
		case R.id.fl_total:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.ll_care:
			Toast.makeText(getApplicationContext(), "关注", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_collection:
			Toast.makeText(getApplicationContext(), "收藏", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		
	}

}
