/*
 * First step of changing the bound phone. It shows the stored phone, sends a code to it and checks
 * the code the user types. The get-code button starts a 60-second countdown and posts the send
 * request. The next button posts the typed code and, on success, opens ChangeUserPhoneActivityN
 * with that code as receiveCodeO. Both requests go through request; when the server reports
 * noLogin, it re-logs in with the saved phone and password and repeats the request.
 */
package com.evterel.fragment.me.set.accountsecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 账户安全：更换绑定手机的第一步，验证原手机号（验证码发到原手机），通过后到 ChangeUserPhoneActivityN
 */
public class AccountSecurityActivity extends Activity implements View.OnClickListener {
	private EditText et_code;
	private TextView tv_get_code;
	private String userPhone;
	private String password;
	private CountDownTimer countDownTimer;
	private String verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_security);
		// The phone and password come from the shared "data" preferences and are reused for
		// re-login.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		((TextView) findViewById(R.id.tv_phone)).setText(userPhone);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tv_get_code:
				// The button stays disabled until the countdown finishes, so repeated taps cannot
				// start a second timer or send a second request.
				tv_get_code.setEnabled(false);
				countDownTimer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Shows whole seconds left, e.g. 45300 ms gives "45s".
						tv_get_code.setText(millisUntilFinished / 1000 + "s");
					}

					@Override
					public void onFinish() {
						tv_get_code.setEnabled(true);
						tv_get_code.setText(R.string.get_validate_num);
					}
				}.start();
				request(OkHttpUtils.post().url(URLTOServer.SendVerifyOldPhone), false);
				break;
			case R.id.tv_next:
				String code = et_code.getText().toString().trim();
				if (code.length() == 0) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					// The code is kept in verifyCode so it can be passed on once the server
					// accepts it.
					verifyCode = code;
					request(OkHttpUtils.post().url(URLTOServer.VerifyOldPhoneValidateNum).addParams("receiveCodeO", code), true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * @param verify true 为校验原手机验证码，成功后进入下一步；false 为发送验证码
	 */
	private void request(final PostFormBuilder builder, final boolean verify) {
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(AccountSecurityActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					String state = new JSONObject(response).getString("state");
					if ("noLogin".equals(state)) {
						// The same builder is replayed after re-login, keeping its URL and
						// parameters.
						reLogin(builder, verify);
					} else if (!"success".equals(state)) {
						// A failed verify shows the validation message; a failed send shows the
						// server error.
						Toast.makeText(AccountSecurityActivity.this, verify ? R.string.validate_fail : R.string.server_error,
								Toast.LENGTH_SHORT).show();
					} else if (verify) {
						Intent intent = new Intent(AccountSecurityActivity.this, ChangeUserPhoneActivityN.class);
						intent.putExtra("receiveCodeO", verifyCode);
						startActivity(intent);
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that has no state, lands here.
					Toast.makeText(AccountSecurityActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it no longer updates the button after the screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	private void reLogin(final PostFormBuilder builder, final boolean verify) {
		ReLoginUtils.reLogin(userPhone, password, new Runnable() {
			@Override
			public void run() {
				request(builder, verify);
			}
		});
	}
}
