/*
 * Sends an account and a real name to the bind endpoint and reports the outcome. onCreate reads
 * the stored phone and password from the "data" preferences and wires the back and confirm
 * buttons. Confirm calls bind only when both fields are non-blank after trimming. On a success
 * state, bind returns the account to the caller under result code 0x65 and closes. On "noLogin" it
 * logs in again through ReLoginUtils and repeats bind; any other state, or a reply that will not
 * parse, shows a toast.
 */
package com.evterel.fragment.me.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 绑定支付宝提现账户。extra jumpFlag "1"：从零钱页来，绑定后回到零钱页
 */
public class BindAccountActivity extends Activity {
	private EditText et_account;
	private EditText et_name;
	/**
	 * Read in onCreate and used only by reLogin; either value is null when nothing was stored
	 * under its key.
	 */
	private String userPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bind_account);
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		et_account = (EditText) findViewById(R.id.et_account);
		et_name = (EditText) findViewById(R.id.et_name);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_account.getText().toString().trim())
						|| TextUtils.isEmpty(et_name.getText().toString().trim())) {
					Toast.makeText(BindAccountActivity.this, "请填写支付宝账号和真实姓名", Toast.LENGTH_SHORT).show();
				} else {
					bind();
				}
			}
		});
	}

	private void bind() {
		// Kept in a final local so the success branch returns the same account text that was sent,
		// even if the field changes while the request runs.
		final String account = et_account.getText().toString().trim();
		OkHttpUtils.post().url(URLTOServer.aliBind)
				.addParams("aliAccount", account)
				.addParams("realName", et_name.getText().toString().trim())
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(BindAccountActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					String state = new JSONObject(response).getString("state");
					if ("success".equals(state)) {
						Toast.makeText(BindAccountActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
						// With jumpFlag "1" the wallet screen is started as well as the result
						// being set, before this screen finishes.
						if ("1".equals(getIntent().getStringExtra("jumpFlag"))) {
							startActivity(new Intent(BindAccountActivity.this, MyMoneyActivity.class));
						}
						Intent data = new Intent();
						data.putExtra("second", account);
						setResult(0x65, data);
						finish();
					} else if ("noLogin".equals(state)) {
						reLogin();
					} else {
						Toast.makeText(BindAccountActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(BindAccountActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Passes bind as the callback, so when it runs the fields are read again and their text at
	 * that moment is what gets sent.
	 */
	private void reLogin() {
		ReLoginUtils.reLogin(userPhone, password, new Runnable() {
			@Override
			public void run() {
				bind();
			}
		});
	}
}
