/*
 * Shows a works library with two tabs, sign works and identity works, each backed by its own
 * fragment placed in fl_worklibrary. The starting tab comes from the intent's type extra: "2"
 * opens identity works, and any other value, including a missing one, opens sign works. Tab taps
 * rewrite type, so the add button opens the chooser that matches the tab on show.
 */
package com.evterel.fragment.me.worksset.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.fragment.IdentityWorksFragment;
import com.evterel.fragment.me.worksset.fragment.SignWorksFragment;
import com.evterel.fragment.shoppingmall.fragment.DetaileFragment;

public class NewWorksLibraryActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_back;
	private RelativeLayout rl_qianzhang, rl_jianzhen;// 签章和鉴证的布局
	private TextView tv_qianzhang, tv_jianzhen;
	private FragmentTransaction transaction;
	private FrameLayout fl_worklibrary;// 详情信息在这里显示
	private DetaileFragment xiangQingFragment;
	private View line_qianzhang, line_jianzhen;
	private IdentityWorksFragment identityWorksFragment;
	private SignWorksFragment signWorksFragment;
	private String userPhone;
	private String password;
	private String userId;
	private TextView tv_add;
	/**
	 * Tab selector where "2" means identity works and anything else means sign works; it is read
	 * from the intent, then set to "2" or "1" by tab taps.
	 */
	private String type;

	@Override
	protected void initVariables() {
		SharedPreferences sharedata = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		// type is null if the caller sets no extra; the "2".equals checks handle that by falling
		// through to the sign tab.
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_me_newworkslibrary);
		TyjActivityManager.addActivity(this, "NewWorksLibraryActivity");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The chooser is picked from the current type, so after a tab tap it follows the
				// visible tab rather than the original intent.
				if("2".equals(type)){//身份作品
					intent.setClass(NewWorksLibraryActivity.this, ChooseIdentityWorksActivity.class);
				}else{//签章作品
					intent.setClass(NewWorksLibraryActivity.this, ChooseSignWorksActivity.class);
				}
				NewWorksLibraryActivity.this.startActivity(intent);
			}
		});
		tv_qianzhang = (TextView) findViewById(R.id.tv_qianzhang);
		line_qianzhang = findViewById(R.id.line_qianzhang);
		rl_qianzhang = (RelativeLayout) findViewById(R.id.rl_qianzhang);
		rl_qianzhang.setOnClickListener(this);
		tv_jianzhen = (TextView) findViewById(R.id.tv_jianzhen);
		line_jianzhen = findViewById(R.id.line_jianzhen);
		rl_jianzhen = (RelativeLayout) findViewById(R.id.rl_jianzhen);
		rl_jianzhen.setOnClickListener(this);
		fl_worklibrary = (FrameLayout) findViewById(R.id.fl_worklibrary);
	}

	@Override
	protected void loadData() {
		// Reuses a fragment instance if one was already built, unlike the tab taps, which always
		// create a new one; either way the fragment gets an empty Bundle as arguments before
		// replace.
		if("2".equals(type)){
			tv_qianzhang.setSelected(false);
			line_qianzhang.setVisibility(View.GONE);
			tv_jianzhen.setSelected(true);
			line_jianzhen.setVisibility(View.VISIBLE);
			if (identityWorksFragment == null) {
				identityWorksFragment = new IdentityWorksFragment();
			}
			Bundle bundle = new Bundle();
			identityWorksFragment.setArguments(bundle);
			// replace removes whatever fragment is already in fl_worklibrary, so only one tab's
			// list is shown at a time.
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_worklibrary, identityWorksFragment);
			transaction.commit();
		}else{
			tv_qianzhang.setSelected(true);
			line_qianzhang.setVisibility(View.VISIBLE);

			tv_jianzhen.setSelected(false);
			line_jianzhen.setVisibility(View.GONE);
			if (signWorksFragment == null) {
				signWorksFragment = new SignWorksFragment();
			}
			Bundle bundle = new Bundle();
			signWorksFragment.setArguments(bundle);
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_worklibrary, signWorksFragment);
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_jianzhen:// 身份认证
			// Setting type keeps the add button in step with the tab now shown.
			type="2";
			tv_qianzhang.setSelected(false);
			line_qianzhang.setVisibility(View.GONE);

			tv_jianzhen.setSelected(true);
			line_jianzhen.setVisibility(View.VISIBLE);
			// A new fragment is built on every tap, even on the tab already shown, so its content
			// is rebuilt each time.
			identityWorksFragment = new IdentityWorksFragment();
			Bundle identityBundle = new Bundle();
			identityWorksFragment.setArguments(identityBundle);
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_worklibrary, identityWorksFragment);
			transaction.commit();
			break;
		case R.id.rl_qianzhang:// 签章作品
			type="1";
			tv_qianzhang.setSelected(true);
			line_qianzhang.setVisibility(View.VISIBLE);

			tv_jianzhen.setSelected(false);
			line_jianzhen.setVisibility(View.GONE);

			signWorksFragment = new SignWorksFragment();
			Bundle signBundle = new Bundle();
			signWorksFragment.setArguments(signBundle);
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_worklibrary, signWorksFragment);
			transaction.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with no transition animation and returns false; every other key goes to
		// the default handling and returns its result.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
