/*
 * Shows the seller's account screen: onCreate reads the stored phone, password and id from the
 * "data" preferences, binds the views, and posts to the buyer-info endpoint to fill the balance
 * label. Tapping the change-password row asks the server whether a pay password exists, then opens
 * either the validate screen or the set screen, both with extra "shop" set to "1". Each request
 * has its own re-login method. When a request answers "noLogin", that method posts the stored
 * phone and password and, only on "success", runs the original request again. Both server queries
 * send no parameters of their own.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理
 */
public class SellorAccountMangerActivity extends Activity {
	/**
	 * Receives the "tianbao" string from the data object of a successful buyer-info reply and
	 * keeps its layout text for any other reply.
	 */
	private TextView tv_money;
	private RelativeLayout rl_orders;
	private RelativeLayout rl_changepassword;
	/**
	 * Null when nothing was ever stored under "userPhone"; sent unchanged as the "phone" parameter
	 * of every re-login request.
	 */
	private String userPhone;
	private String password;
	private ImageView iv_back;
	private String userId;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_manger);
		// Credentials must be read before getDataFromServer runs, because a "noLogin" reply makes
		// reLogin post these fields.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE); 
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		// Views are bound before the first request so that tv_money exists when its asynchronous
		// response arrives.
		initview();
		getDataFromServer();
	}
	private void initview() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_money = (TextView) findViewById(R.id.tv_money);
		rl_orders = (RelativeLayout) findViewById(R.id.rl_orders);
		rl_orders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		rl_changepassword = (RelativeLayout) findViewById(R.id.rl_changepassword);
		// Pay-password handling starts only from this row; the screen itself never queries it on
		// open.
		rl_changepassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectUserIsSetPayPassword();
			}
		});
	}
	/**
	 * The reply's "state" picks the next step: "noLogin" goes through reLoginISSetPayPassword and
	 * back here, "success" opens SellorValidatePayPassword, "fail" opens
	 * SellorSetPayPassWordActivity, and any other value shows the server-error toast. A reply that
	 * is not JSON or has no "state" key throws JSONException, which is only printed.
	 */
	private void selectUserIsSetPayPassword() {
		OkHttpUtils.post().url(URLTOServer.SearchSellorPPwd)
			.build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(SellorAccountMangerActivity.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResponse(String response) {
					if (response != null) {
						try {
							JSONObject json = new JSONObject(response);
							String state = json.getString("state");
							if (state.equals("noLogin")) {
								reLoginISSetPayPassword();
							}else if ("success".equals(state)) {
								// Before leaving, this activity is handed to
								// TyjApplication.addDestoryActivity under the name
								// "SellorAccountMangerActivity".
								TyjApplication.addDestoryActivity(
										SellorAccountMangerActivity.this,
										"SellorAccountMangerActivity");
								Intent intent = new Intent(
										SellorAccountMangerActivity.this,
										SellorValidatePayPassword.class);
								intent.putExtra("shop", "1");
								startActivity(intent);
							} else if("fail".equals(state)){
								TyjApplication.addDestoryActivity(
										SellorAccountMangerActivity.this,
										"SellorAccountMangerActivity");
								Intent intent = new Intent(
										SellorAccountMangerActivity.this,
										SellorSetPayPassWordActivity.class);
								intent.putExtra("shop", "1");
								startActivity(intent);
							}else{
								Toast.makeText(SellorAccountMangerActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A null body gets the same network-error toast as a failed call.
						Toast.makeText(SellorAccountMangerActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
	/**
	 * Only "noLogin", "illegal", "error" and "success" are handled; any other state changes
	 * nothing on screen. On "success" a missing "data" object or "tianbao" key throws
	 * JSONException, which is printed, and the balance label keeps its text.
	 */
	public void getDataFromServer() {
		OkHttpUtils.post().url(URLTOServer.QueryBuyerInfo)
			.build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(SellorAccountMangerActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResponse(String response) {
					if (response != null) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("noLogin")) {
								reLogin();
							} else if (state.equals("illegal")) {
								Toast.makeText(SellorAccountMangerActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
							} else if (state.equals("error")) {
								Toast.makeText(SellorAccountMangerActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
							} else if (state.equals("success")) {
								String tianbao = obj.getJSONObject("data").getString("tianbao");
								if (tianbao != null) {
									tv_money.setText(tianbao);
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
	 * Network errors are ignored, and any state other than "success" ends the chain. On "success"
	 * the buyer-info request runs again, and a further "noLogin" reply would start another round.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone).addParams("password", password)
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
			}
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						String state = object.getString("state");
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
	 * Same re-login as reLogin, but on "success" it repeats the pay-password query instead of the
	 * balance query.
	 */
	protected void reLoginISSetPayPassword() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					}
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject object = new JSONObject(response);
								String state = object.getString("state");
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
	/**
	 * Back closes the screen with no exit animation and returns false; every other key is passed
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOver = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		} else {
			isOver = super.onKeyDown(keyCode, event);
		}
		return isOver;
	}
}
