/*
 * Hosts an orders screen made of a back button, a pull-to-refresh container and a list. onCreate
 * loads the layout and reads the stored credentials from the "data" preferences, then calls
 * initview, whose body is empty. View lookups, the back-button handler and the registration of
 * this activity as the refresh listener are all placed in onRefresh.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.tyjcustom.R;

public class MyOrdersActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	private ImageView iv_back;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView lv_listview;
	private int currentPage = 1;
	private String userPhone;
	private String password;
	private String userId;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shopping_myorders);

		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		initview();
	}

	private void initview() {
	}

	@Override
	public void onRefresh() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
		// Paints the refresh spinner with the single color #e60000.
		mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e60000"));
		mSwipeRefreshLayout.setOnRefreshListener(this);
		lv_listview = (ListView) findViewById(R.id.lv_listview);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with no exit animation and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
