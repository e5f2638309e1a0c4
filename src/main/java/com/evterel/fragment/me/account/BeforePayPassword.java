/*
 * Asks for the current payment password, checks it with the server, and on success opens
 * UpdatePayPassword, passing on recevCode, shop and the verified old password. The confirm button
 * takes effect only when the input is exactly six characters long. The check posts
 * checkType=oldPwd. A "noLogin" reply triggers a re-login with the phone and password kept in
 * SharedPreferences, and that re-login repeats the check. A loading dialog that the back key
 * cannot close stays up during the exchange.
 */
package com.evterel.fragment.me.account;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

public class BeforePayPassword extends BaseActivity {
	private RelativeLayout finish_button;
	private EditText before_pay_password;
	/**
	 * The raw text length is compared against this, while the value sent to the server is trimmed.
	 */
	private static final int INPUT_VALIDATE_LENGTH =6;
	/**
	 * Set only by the text watcher, and read when the confirm button is tapped.
	 */
	private boolean isSure = false;
	private Dialog loadbar = null;
	private String shop;
	private String userPhone;
	private String password;
	private String recevCode;

	@Override
	protected void initVariables() {
		SharedPreferences sharedata = getSharedPreferences("data",
				MODE_PRIVATE);
		// Either value is null if it was never stored; reLogin sends both as they are.
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		// recevCode is not used on this screen, only forwarded to the next one.
		recevCode = getIntent().getStringExtra("recevCode");
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_edit_before_paypassword);
		// shop is forwarded to UpdatePayPassword along with recevCode.
		shop = getIntent().getStringExtra("shop");

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				BeforePayPassword.this.finish();
			}
		});
		before_pay_password = (EditText) findViewById(R.id.before_pay_password);
		
		finish_button = (RelativeLayout) findViewById(R.id.finish_button);
		finish_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				checkIsSure();
			}
		});
		
		before_pay_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly six characters switch to the pressed style and allow confirming; five or
				// seven revert to the normal style and block it.
				if (s.length() == INPUT_VALIDATE_LENGTH) {
					finish_button.setBackgroundDrawable( getResources().getDrawable(
							R.drawable.shape_login_press_button));
					isSure = true;
				} else {
					finish_button.setBackgroundDrawable( getResources().getDrawable(
							R.drawable.shape_corners_login_button));
					isSure = false;
				}
			}
		});

	}

	public void initProgressDialog() {
		// The dialog is built once and reused, so later calls only show it again.
		if (loadbar==null) {
			loadbar=new Dialog(this, R.style.load_dialog);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.setCancelable(false);// 不可以用“返回键”取消
			loadbar.show();
		}else {
			loadbar.show();
		}
	}



	@Override
	protected void loadData() {

	}
	private void checkIsSure() {
		// Taps are ignored silently until the input has six characters.
		if (isSure==true) {
			initProgressDialog();
			checkPwdOrIdent();
		}
	}
	
	
	private void checkPwdOrIdent() {
		// final so that the callback can forward the same verified text as oldPwd.
		final String beforepaypassword=before_pay_password.getText().toString().trim();
		OkHttpUtils.post().url(URLTOServer.checkPwdOrIdent)
				.addParams("checkType","oldPwd")
				.addParams("oldPwd",beforepaypassword)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// A network failure hides the dialog and shows the network error message.
						loadbar.dismiss();
						Toast .makeText(BeforePayPassword.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onResponse(String response) {
						System.out.println(response);
						if (response != null) {
							String state = null;
							try {
								JSONObject json = new JSONObject(response);
								state = json.getString("state");
								// noLogin leaves the dialog showing while reLogin runs and repeats
								// this check.
								if (state.equals("noLogin")) {
									reLogin();
								} else if (state.equals("success")) {
									loadbar.dismiss();
									// This screen finishes after starting the next one, so going
									// back skips it.
									Intent intent=new Intent(BeforePayPassword.this, UpdatePayPassword.class);
									intent.putExtra("recevCode", recevCode);
									intent.putExtra("checkType", "oldPwd");
									intent.putExtra("shop", shop);
									intent.putExtra("oldPwd", beforepaypassword);
									startActivity(intent);
									BeforePayPassword.this.finish();
								} else if (state.equals("error")) {
									loadbar.dismiss();
									Toast .makeText(BeforePayPassword.this, R.string.server_error, Toast.LENGTH_SHORT).show();
								} else if (state.equals("errorPwd")) {
									loadbar.dismiss();
									Toast .makeText(BeforePayPassword.this, R.string.oldpaypassworderror, Toast.LENGTH_SHORT).show();
								} else if (state.equals("illegal")) {
									loadbar.dismiss();
									Toast .makeText(BeforePayPassword.this, R.string.param_error, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loadbar.dismiss();
							}
						}
					}
				});

	}
	
	private void reLogin() {
		// Logs in again with the stored phone and password; on success it calls checkPwdOrIdent
		// again, which re-reads the current input.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast .makeText(BeforePayPassword.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							String state = null;
							try {
								JSONObject json = new JSONObject(response);
								state = json.getString("state");
								if (state.equals("success")) {
									checkPwdOrIdent();
								} else {
									// A rejected login hides the dialog without showing a message.
									loadbar.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loadbar.dismiss();
							}
						}
					}
				});
	}
}
