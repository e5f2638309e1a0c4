/*
 * Lets a seller choose how to prove identity before changing the trade password: by the old trade
 * password or by identity verification. The "recevCode" and "shop" extras this screen receives are
 * passed on unchanged to whichever screen is chosen, and then this screen finishes. The identity
 * route first asks the server for the user's verification state and only moves on when the reply
 * is "success". A "noLogin" reply runs reLogin, and a successful re-login calls getUserIdentState
 * again, so the two requests can alternate until the server answers some other state.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择忘记交易密码的验证方式
 */
public class SellorSelectValidateType extends BaseActivity {

	private static final String TAG = "SelectValidateType";
	
	private String identityState = "0";

	private String userPhone;
	private String password;
	private String getRecevCode;
	private String shop;

	@Override
	protected void initVariables() {
		// Read in initVariables and forwarded as-is. It is null if the launching intent did not
		// set the extra.
		getRecevCode = getIntent().getStringExtra("recevCode");
		SharedPreferences sharedata = getSharedPreferences("data",
				MODE_PRIVATE);
		// The saved credentials are used only by reLogin. Each is null when nothing was stored
		// under its key.
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_select_validate_type);
		// "shop" is read here rather than in initVariables. Both screens this one opens receive it
		// unchanged.
		shop = getIntent().getStringExtra("shop");
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout before_password = (RelativeLayout) findViewById(R.id.before_password);
		before_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到通过原交易密码验证的界面
				Intent intent = new Intent();
				intent.setClass(SellorSelectValidateType.this,
						SellorBeforePayPassword.class);
				intent.putExtra("recevCode", getRecevCode);
				intent.putExtra("shop", shop);
				startActivity(intent);
				// Finishing removes this chooser from the back stack, so pressing back on the next
				// screen does not return here.
				finish();
			}
		});

		RelativeLayout identify_num = (RelativeLayout) findViewById(R.id.identify_num);
		identify_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取身份验证状态，成功后跳转到通过身份证验证的界面
				getUserIdentState();
			}
		});

	}

	@Override
	protected void loadData() {

	}

	/**
	 * 获取用户验证身份的状态
	 */
	private void getUserIdentState() {
		// The request carries no parameters. The reply's "state" field alone decides which branch
		// below runs.
		OkHttpUtils.post().url(URLTOServer.getIdentState).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(SellorSelectValidateType.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: " + response);
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								// If "state" is missing, getString throws JSONException; the catch
								// only prints it, so the user sees nothing. Any state other than
								// the four handled also shows nothing.
								String state = json.getString("state");
								if (state.equals("noLogin")) {
									// If the re-login succeeds, reLogin calls this method again to
									// retry the state query.
									reLogin();
								} else if (state.equals("success")) {
									// 跳转到身份验证界面
									Intent intent = new Intent();
									intent.setClass(SellorSelectValidateType.this,
											SellorIdentifyValidate.class);
									intent.putExtra("recevCode", getRecevCode);
									intent.putExtra("shop", shop);
									startActivity(intent);
									finish();
								} else if (state.equals("error")) {
									Toast.makeText(
											SellorSelectValidateType.this,
											R.string.server_error,
											Toast.LENGTH_SHORT).show();
								} else if (state.equals("noIdent")) {
									// 表示还没有身份验证
									Toast.makeText(
											SellorSelectValidateType.this,
											R.string.noIdent,
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						} else {
							// A null body is treated as a connection problem, with a different
							// message from onError's net_error.
							Toast.makeText(SellorSelectValidateType.this,
									R.string.internet_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Sends the saved phone and password. Network errors show a message; any state other than
	 * "success" is ignored without one.
	 */
	protected void reLogin() {
		OkHttpUtils
				.post()
				.url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(SellorSelectValidateType.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								String state = json.getString("state");
								if (state.equals("success")) {
									// Retry the identity-state query now that the session is
									// restored.
									getUserIdentState();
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
		boolean consume = false;
		// Back closes the screen with no exit animation and returns false, the initial value of
		// consume.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			finish();
			overridePendingTransition(0, 0);
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

}
