/*
 * Shows the buyer's account balances and links to orders, the small-money screen and pay-password
 * setup. Each request goes through OkHttpUtils, and the "state" field of the JSON reply picks the
 * branch. A "noLogin" state triggers a re-login with the phone and password saved in the "data"
 * preferences, and a successful re-login repeats the original request. getDataFromServer runs from
 * initview and fills the balance fields that the small-money click passes on.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.account.SetPayPassWordActivity;
import com.evterel.fragment.me.account.ValidatePayPassword;
import com.evterel.fragment.shoppingmall.activity.buy.activity.BuyerAccountActivity;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMangerActivity extends Activity {

	private ImageView iv_back;
	private TextView tv_money;
	private RelativeLayout rl_orders;
	private TextView tv_smallmoney;
	private LinearLayout ll_smallmoney;
	private String userPhone, password, userId;
	/**
	 * Available amount from the last successful balance fetch; it stays null until then, so
	 * SmallMoneyActivity gets null extras if opened earlier.
	 */
	private String keyongAmount;
	private String totalAmount;
	private RelativeLayout rl_changepassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_manger);
		// Registers this activity with TyjApplication under its name; the pay-password branches
		// register it again before starting the next screen.
		TyjApplication.addDestoryActivity(this, "AccountMangerActivity");
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		initview();
	}

	private void initview() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_money = (TextView) findViewById(R.id.tv_money);
		rl_orders = (RelativeLayout) findViewById(R.id.rl_orders);
		tv_smallmoney = (TextView) findViewById(R.id.tv_smallmoney);
		ll_smallmoney = (LinearLayout) findViewById(R.id.ll_smallmoney);
		ll_smallmoney.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountMangerActivity.this,SmallMoneyActivity.class);
				// Both values are filled by the asynchronous getDataFromServer response, not when
				// this click handler is set up.
				intent.putExtra("keyongAmount", keyongAmount);
				intent.putExtra("totalAmount", totalAmount);
				startActivity(intent);
			}
		});
		rl_orders.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AccountMangerActivity.this,BuyerAccountActivity.class);
				intent.putExtra("url", URLTOServer.queryBillList);
				intent.putExtra("type", "buy");
				startActivity(intent);
			}
		});
		
		rl_changepassword = (RelativeLayout) findViewById(R.id.rl_changepassword);
        rl_changepassword.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectUserIsSetPayPassword();
			}
		});
		getDataFromServer();
	}

	/**
	 * 查询用户是否设置过支付密码
	 */
	private void selectUserIsSetPayPassword() {
		OkHttpUtils.post().url(URLTOServer.existsPaymentPassword).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(AccountMangerActivity.this, R.string.net_error,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject json = new JSONObject(response);
						// getString throws if "state" is missing; the catch below only prints the
						// trace, so the user sees no message.
						String state = json.getString("state");
						// "noLogin" goes through reLoginISSetPayPassword, which calls this method
						// again after a successful login.
						if (state.equals("noLogin")) {
							reLoginISSetPayPassword();
						} else if ("success".equals(state)) {// 设置了支付密码
							TyjApplication.addDestoryActivity(AccountMangerActivity.this, "AccountMangerActivity");
							Intent intent = new Intent (AccountMangerActivity.this,ValidatePayPassword.class);
							intent.putExtra("shop", "1");
							startActivity(intent);
						} else if ("fail".equals(state)) {// 未设置支付密码
							TyjApplication.addDestoryActivity(AccountMangerActivity.this, "AccountMangerActivity");
							Intent intent = new Intent(AccountMangerActivity.this,SetPayPassWordActivity.class);
							intent.putExtra("shop", "1");
							startActivity(intent);
						} else {
							Toast.makeText(AccountMangerActivity.this, R.string.server_error,Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AccountMangerActivity.this, R.string.net_error,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void getDataFromServer() {
		OkHttpUtils.post().url(URLTOServer.getBuyerMoney).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(AccountMangerActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				// A null response or a state outside the four handled ones leaves the screen
				// unchanged with no message.
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("noLogin")) {
							reLogin();
						} else if (state.equals("illegal")) {
							Toast.makeText(AccountMangerActivity.this, "参数异常！",Toast.LENGTH_SHORT).show();
						} else if (state.equals("error")) {
							Toast.makeText(AccountMangerActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();
						} else if (state.equals("success")) {
							// "tianbao", "availableAmount" and "totalAmount" must all be in
							// "data". A missing one throws JSONException at that field, and the
							// balance views are left as they were.
							JSONObject obj_user = obj.getJSONObject("data");
							String tianbao = obj_user.getString("tianbao");
							keyongAmount = obj_user.getString("availableAmount");
							totalAmount = obj_user.getString("totalAmount");
							if (tianbao != null) {
								tv_money.setText(tianbao);
							}
							if (totalAmount != null) {
								tv_smallmoney.setText(totalAmount);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Posts the stored phone and password. Only a "success" state retries getDataFromServer; a
	 * network failure shows a toast, and any other state ends the flow silently.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(AccountMangerActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("success")) {
							getDataFromServer();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Sends the same re-login request as reLogin, but a network error is silent and success
	 * repeats the pay-password check.
	 */
	protected void reLoginISSetPayPassword() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("success")) {
							selectUserIsSetPayPassword();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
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
