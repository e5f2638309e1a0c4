/*
 * Screen with one button that sends a verification code and another that checks it; both go
 * through request, which picks the URL by its flag. A noLogin reply logs in again with the stored
 * phone and password and then repeats the same request. After a successful check it opens
 * SelectValidateType with the entered code and the shop extra, then finishes.
 */
package com.evterel.fragment.me.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改买家支付密码前的短信验证：验证码发到绑定手机，校验通过后选择验证方式（SelectValidateType）。
 * extra shop 原样传下去。
 */
public class ValidatePayPassword extends BaseActivity {
	private EditText tx_validate_num;
	private TextView text_getvalidate;
	private RelativeLayout get_validate_num;
	private String userPhone;
	private String password;
	private String shop;

	@Override
	protected void initVariables() {
		// The stored password is used only for the automatic re-login.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		shop = getIntent().getStringExtra("shop");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_update_paypassword);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.user_account_number)).setText(userPhone);
		text_getvalidate = (TextView) findViewById(R.id.text_getvalidate);
		tx_validate_num = (EditText) findViewById(R.id.tx_validate_num);
		get_validate_num = (RelativeLayout) findViewById(R.id.get_validate_num);
		get_validate_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled for 60 s until onFinish enables it again, and the
				// timer starts whether or not the send succeeds.
				get_validate_num.setClickable(false);
				new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Shows the whole seconds left, e.g. 59999 ms shows 59s.
						text_getvalidate.setText(millisUntilFinished / 1000 + "s");
					}

					@Override
					public void onFinish() {
						text_getvalidate.setText(getString(R.string.get_validate_num));
						get_validate_num.setClickable(true);
					}
				}.start();
				request(false);
			}
		});
		findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 验证码为 6 位
				if (tx_validate_num.getText().toString().trim().length() == 6) {
					// Any other length is ignored without a message.
					request(true);
				}
			}
		});
	}

	@Override
	protected void loadData() {
	}

	/**
	 * @param check true 校验验证码，false 发送验证码
	 */
	private void request(final boolean check) {
		// The code is read when the request is made, so a retry after re-login sends whatever is
		// in the box at that moment.
		final String receiveCode = tx_validate_num.getText().toString().trim();
		PostFormBuilder builder = OkHttpUtils.post().url(check ? URLTOServer.checkSend : URLTOServer.forgetPayPwdSend);
		if (check) {
			// Sending a code posts no parameters.
			builder.addParams("receiveCode", receiveCode);
		}
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(ValidatePayPassword.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					String state = new JSONObject(response).getString("state");
					// noLogin is checked before the generic failure toast, which names a
					// validation failure only for checks.
					if ("noLogin".equals(state)) {
						reLogin(check);
					} else if (!"success".equals(state)) {
						Toast.makeText(ValidatePayPassword.this, check ? R.string.validate_fail : R.string.server_error,
								Toast.LENGTH_SHORT).show();
					} else if (check) {
						// Only a successful check moves on; a successful send shows nothing beyond
						// the countdown.
						Toast.makeText(ValidatePayPassword.this, R.string.validate_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ValidatePayPassword.this, SelectValidateType.class);
						intent.putExtra("recevCode", receiveCode);
						intent.putExtra("shop", shop);
						startActivity(intent);
						// Finishing removes this screen, so back from the next step skips it.
						finish();
					}
				} catch (JSONException e) {
					// Malformed JSON, or a reply without a state, is reported as a server error.
					e.printStackTrace();
					Toast.makeText(ValidatePayPassword.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void reLogin(final boolean check) {
		ReLoginUtils.reLogin(userPhone, password, new Runnable() {
			@Override
			public void run() {
				request(check);
			}
		});
	}
}
