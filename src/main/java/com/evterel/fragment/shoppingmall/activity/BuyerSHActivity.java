/*
 * Hosts two after-sales tabs, return goods and progress lookup, in one FrameLayout. initVariables
 * reads the saved login details and the "type" extra, and initViews binds the tab views. loadData
 * uses the extra to pick the opening tab, so it needs those views bound first. Each tab click
 * updates the selected text and the underline, then replaces the content with a new fragment.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.fragment.DetaileFragment;
import com.evterel.fragment.shoppingmall.fragment.ReturnGoodsFragment;
import com.evterel.fragment.shoppingmall.fragment.SearchReturnGoodsFragment;

public class BuyerSHActivity extends BaseActivity implements View.OnClickListener{


	private String userPhone, password, userId;
	private ImageView iv_back;
	private TextView tv_shouhoutuihuo, tv_jinduchaxun;
	private RelativeLayout rl_shouhoutuihuo, rl_jinduchaxun;
	private ReturnGoodsFragment returnGoodsFragment;
	private SearchReturnGoodsFragment searchReturnGoodsFragment;
	private FragmentTransaction transaction;
	private FrameLayout fl_shouhou;
	private DetaileFragment xiangQingFragment;
	/**
	 * Opening tab from the intent: "2" opens progress lookup, and any other value or a missing
	 * extra opens the return tab.
	 */
	private String type;
	private View line_shouhoutuihuo;
	private View line_jinduchaxun;

	@Override
	protected void initVariables() {
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_shop_buyersh);
		TyjActivityManager.addActivity(this, "BuyerSHActivity");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		tv_shouhoutuihuo = (TextView) findViewById(R.id.tv_shouhoutuihuo);
		line_shouhoutuihuo = findViewById(R.id.line_shouhoutuihuo);
		rl_shouhoutuihuo = (RelativeLayout) findViewById(R.id.rl_shouhoutuihuo);
		rl_shouhoutuihuo.setOnClickListener(this);
		
		tv_jinduchaxun = (TextView) findViewById(R.id.tv_jinduchaxun);
		line_jinduchaxun = findViewById(R.id.line_jinduchaxun);
		rl_jinduchaxun = (RelativeLayout) findViewById(R.id.rl_jinduchaxun);
		rl_jinduchaxun.setOnClickListener(this);
		
		fl_shouhou = (FrameLayout) findViewById(R.id.fl_shouhou);
		
	}

	@Override
	protected void loadData() {
		// The constant is compared first, so a missing extra falls into the else branch instead of
		// throwing.
		if ("2".equals(type)) {
			tv_shouhoutuihuo.setSelected(false);
			line_shouhoutuihuo.setVisibility(View.GONE);
			tv_jinduchaxun.setSelected(true);
			line_jinduchaxun.setVisibility(View.VISIBLE);
			// An existing fragment is reused here, while onClick always builds a new one.
			if (searchReturnGoodsFragment == null) {
				searchReturnGoodsFragment = new SearchReturnGoodsFragment();
			}
			// Both tab fragments get an empty Bundle as their arguments.
			Bundle bundle = new Bundle();
			searchReturnGoodsFragment.setArguments(bundle);
			transaction = getFragmentManager().beginTransaction();
			// replace removes whatever fragment fl_shouhou holds, so only one tab's fragment is
			// attached at a time.
			transaction.replace(R.id.fl_shouhou, searchReturnGoodsFragment);
			transaction.commit();
		} else {
			tv_shouhoutuihuo.setSelected(true);
			line_shouhoutuihuo.setVisibility(View.VISIBLE);
			tv_jinduchaxun.setSelected(false);
			line_jinduchaxun.setVisibility(View.GONE);
			if (returnGoodsFragment == null) {
				returnGoodsFragment = new ReturnGoodsFragment();
			}
			Bundle bundle = new Bundle();
			returnGoodsFragment.setArguments(bundle);
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_shouhou, returnGoodsFragment);
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle ;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_shouhoutuihuo:
			tv_shouhoutuihuo.setSelected(true);
			line_shouhoutuihuo.setVisibility(View.VISIBLE);
			tv_jinduchaxun.setSelected(false);
			line_jinduchaxun.setVisibility(View.GONE);

			// A new instance on every click, so tapping the tab that is already selected reloads
			// its content.
			returnGoodsFragment = new ReturnGoodsFragment();
			bundle = new Bundle();
			returnGoodsFragment.setArguments(bundle);
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_shouhou, returnGoodsFragment);
			transaction.commit();
			break;
		case R.id.rl_jinduchaxun:
			tv_shouhoutuihuo.setSelected(false);
			line_shouhoutuihuo.setVisibility(View.GONE);
			tv_jinduchaxun.setSelected(true);
			line_jinduchaxun.setVisibility(View.VISIBLE);

			// A new instance is built here too, so its content is rebuilt on every click of this
			// tab.
			searchReturnGoodsFragment = new SearchReturnGoodsFragment();
			bundle = new Bundle();
			searchReturnGoodsFragment.setArguments(bundle);
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_shouhou, searchReturnGoodsFragment);
			transaction.commit();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without a transition animation and returns false; other keys go to the
		// superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
