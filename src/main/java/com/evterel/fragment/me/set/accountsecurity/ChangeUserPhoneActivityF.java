/*
 * Last step of changing the bound phone. It shows the new number from the extras and, on confirm,
 * posts both codes and the new number to the bind endpoint. On success the stored phone is
 * replaced, a toast is shown and the user returns to SetUpActivity. A noLogin reply triggers a
 * re-login with the stored credentials, after which the same bind request is sent again.
 */
package com.evterel.fragment.me.set.accountsecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.set.SetUpActivity;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 更换绑定手机最后一步：确认新号码（extras receiveCodeN、receiveCodeO、newPhonenumber）后提交绑定
 */
public class ChangeUserPhoneActivityF extends Activity {
	private String receiveCodeN;
	private String receiveCodeO;
	private String newPhone;
	private String userPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_account_security_changeuserphonefinish);
		receiveCodeN = getIntent().getStringExtra("receiveCodeN");
		// receiveCodeO is the code that was confirmed in AccountSecurityActivity.
		receiveCodeO = getIntent().getStringExtra("receiveCodeO");
		newPhone = getIntent().getStringExtra("newPhonenumber");
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		// The saved phone and password are read once here and are used only for re-login.
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		((TextView) findViewById(R.id.tv_new_phone)).setText(newPhone);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind();
			}
		});
	}

	private void bind() {
		OkHttpUtils.post().url(URLTOServer.ChangePhoneBind)
				.addParams("receiveCodeO", receiveCodeO)
				.addParams("receiveCodeN", receiveCodeN)
				.addParams("newPhone", newPhone)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(ChangeUserPhoneActivityF.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					String state = new JSONObject(response).getString("state");
					if ("success".equals(state)) {
						// 之后的重新登录用新号码
						getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("userPhone", newPhone).commit();
						Toast.makeText(ChangeUserPhoneActivityF.this, "绑定手机已更换", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ChangeUserPhoneActivityF.this, SetUpActivity.class);
						// CLEAR_TOP with SINGLE_TOP closes the screens above an existing
						// SetUpActivity and reuses that instance instead of creating a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						// Finishing here also removes this screen when SetUpActivity was not
						// already in the task.
						finish();
					} else if ("noLogin".equals(state)) {
						// The re-login callback calls bind again with the same fields.
						reLogin();
					} else {
						// Any other state shows a generic failure.
						Toast.makeText(ChangeUserPhoneActivityF.this, "更换失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ChangeUserPhoneActivityF.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void reLogin() {
		ReLoginUtils.reLogin(userPhone, password, new Runnable() {
			@Override
			public void run() {
				bind();
			}
		});
	}
}
