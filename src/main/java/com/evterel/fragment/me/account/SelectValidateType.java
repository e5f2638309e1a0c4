/*
 * Lets the user choose how to verify before paying. The password option opens BeforePayPassword
 * directly. The identity option first asks the server for the user's identity state and opens
 * IdentifyValidate only on success. Both options forward recevCode and shop and then finish this
 * screen. A noLogin reply starts a login with the saved phone and password, and a successful login
 * repeats the identity check.
 */
package com.evterel.fragment.me.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

public class SelectValidateType extends BaseActivity {
	private String recevCode;
	private String identityState = "0";
	private static final String TAG = "SelectValidateType";
	private String shop;
	private String userPhone;
	private String password;
	@Override
	protected void initVariables() {
		// The phone and password are read once here and reused by every reLogin call. A missing
		// preference key leaves them null.
		this.recevCode = getIntent().getStringExtra("recevCode");
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_select_validate_type);
		shop = getIntent().getStringExtra("shop");
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectValidateType.this.finish();
			}
		});
		RelativeLayout before_password = (RelativeLayout)findViewById(R.id.before_password);
		before_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelectValidateType.this, BeforePayPassword.class);
				intent.putExtra("recevCode",recevCode);
				intent.putExtra("shop",shop);
				startActivity(intent);
				SelectValidateType.this.finish();
			}
		});
		RelativeLayout identify_num = (RelativeLayout)findViewById(R.id.identify_num);
		identify_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUserIdentState();
			}
		});
	}

	@Override
	protected void loadData() {

	}
	private void getUserIdentState() {
		// The request carries no parameters, and the reply's state field alone decides the
		// outcome. A transport error shows a network toast, and a null body shows the
		// internet-error toast.
		OkHttpUtils.post().url(URLTOServer.getIdentState)
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(SelectValidateType.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse: "+response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						// noLogin leads to reLogin, which calls this method again after a
						// successful login. success opens IdentifyValidate with recevCode and
						// shop. error and noIdent only show a toast, and any other state does
						// nothing.
						if (state.equals("noLogin")) {
							reLogin();
						} else if (state.equals("success")) {
							Intent intent = new Intent();
							intent.setClass(SelectValidateType.this, IdentifyValidate.class);
							intent.putExtra("recevCode", recevCode);
							intent.putExtra("shop",shop);
							startActivity(intent);
							SelectValidateType.this.finish();
						} else if (state.equals("error")) {
							Toast.makeText(SelectValidateType.this, R.string.server_error, Toast.LENGTH_SHORT).show();
						} else if (state.equals("noIdent")) {
							Toast.makeText(SelectValidateType.this, R.string.noIdent, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SelectValidateType.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SelectValidateType.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 重新登陆
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
		.addParams("password", password).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(SelectValidateType.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				// Only a success state retries the identity check. Another state, a null body or
				// malformed JSON ends without any message to the user.
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("success")) {
							getUserIdentState();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
