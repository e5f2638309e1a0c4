/*
 * Lets a seller enter a new six-digit trade password twice and posts it with the proof gathered on
 * an earlier screen: the receive code, check type, old password and identity value taken from the
 * launching intent. Text watchers keep isSure current, and a click compares the entries, shows the
 * waiting dialog and calls update. A "noLogin" reply runs reLogin, and a successful re-login calls
 * update again, which re-reads the password field. On success, shop "2" just closes this screen;
 * any other value reopens StoreAssetsActivity.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.sell.StoreAssetsActivity;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改交易密码
 */
public class SellorUpdatePayPassword extends BaseActivity {

	private static final int INPUT_VALIDATE_LENGTH = 6;
	/**
	 * Sent as "receiveCode" in update.
	 */
	private String getRecevCode;// 接收业务代码

	private EditText new_pay_password, sure_password;
	private RelativeLayout finish_button;

	// 两次输入的交易密码是否都已达到6位的标示
	private boolean isSure = false;

	private String userPhone;
	private String password;
	private String oldPwd;
	private String ident;
	private String shop;

	private Dialog loadbar = null;

	/**
	 * Taken from the intent and sent unchanged as "checkType".
	 */
	private String checkType;

	@Override
	protected void initVariables() {

		SharedPreferences sharedata = getSharedPreferences("data",
				MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);

		Intent intent = getIntent();
		getRecevCode = intent.getStringExtra("recevCode");
		checkType = intent.getStringExtra("checkType");
		oldPwd = intent.getStringExtra("oldPwd");
		ident = intent.getStringExtra("ident");

		// A missing extra becomes an empty string, so update still posts both "oldPwd" and
		// "ident". For example, a launch that supplies only "ident" sends oldPwd="". receiveCode
		// and checkType get no such default.
		if (oldPwd == null) {
			oldPwd = "";
		}
		if (ident == null) {
			ident = "";
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_update_pwd);
		// Read here and checked only in update's success branch.
		shop = getIntent().getStringExtra("shop");
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new_pay_password = (EditText) findViewById(R.id.new_pay_password);
		sure_password = (EditText) findViewById(R.id.sure_password);

		finish_button = (RelativeLayout) findViewById(R.id.finish_button);
		finish_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click handler always runs. The isSure check happens inside
				// checkIsSureAndPassword, so clicks made before both fields are ready are silently
				// ignored there.
				checkIsSureAndPassword();
			}
		});

		// 设置输入框输入的的监听事件
		new_pay_password.addTextChangedListener(new TextWatcher() {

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
				// This is the raw length, while the other field is trimmed. "12345 " counts as 6
				// here, although the trimmed value is what gets compared and sent.
				int length = s.length();

				// otherPassword here holds the trimmed text of sure_password.
				String otherPassword = sure_password.getText().toString().trim();

				int pLength = otherPassword.length();

				// Both fields must be exactly 6 for the button to take the pressed style and set
				// isSure. With 6 and 4, the normal style returns and isSure is cleared.
				if (length == INPUT_VALIDATE_LENGTH
						&& pLength == INPUT_VALIDATE_LENGTH) {
					finish_button.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shape_login_press_button));
					isSure = true;
				} else {
					finish_button
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.shape_corners_login_button));

					isSure = false;
				}
			}
		});

		sure_password.addTextChangedListener(new TextWatcher() {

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
				// This mirrors the other watcher, so the flag reflects both fields whichever one
				// changed last.
				int length = s.length();

				// otherPassword here holds the trimmed text of new_pay_password.
				String otherPassword = new_pay_password.getText().toString()
						.trim();

				int pLength = otherPassword.length();

				if (length == INPUT_VALIDATE_LENGTH
						&& pLength == INPUT_VALIDATE_LENGTH) {
					finish_button.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shape_login_press_button));
					isSure = true;
				} else {
					finish_button
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.shape_corners_login_button));
					isSure = false;
				}
			}
		});

	}

	/**
	 * 比较输入的密码是否相同
	 */
	private void checkIsSureAndPassword() {
		String first = new_pay_password.getText().toString().trim();
		String second = sure_password.getText().toString().trim();
		// When isSure is false, nothing happens: no message and no request.
		if (isSure) {
			if (first.equals(second)) {
				// The dialog must exist before update, because update's callbacks call dismiss on
				// it.
				initProgressDialog();
				update();
			} else {
				// 两次输入的交易密码不同
				Toast.makeText(this, R.string.password_defrent,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 更新交易密码
	 */
	private void update() {
		// The new password is re-read from the field on every call, including the retry after
		// re-login.
		String paypassword = new_pay_password.getText().toString().trim();
		// The proof values are posted alongside the new password, and the server's state reply
		// decides the outcome.
		OkHttpUtils.post().url(URLTOServer.ChangeSellorPwd)
				.addParams("newShopAcctPwd", paypassword)
				.addParams("receiveCode", getRecevCode)
				.addParams("checkType", checkType)
				.addParams("oldPwd", oldPwd).addParams("ident", ident)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(SellorUpdatePayPassword.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						System.out.println(response);
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								String state = json.getString("state");
								if (state.equals("noLogin")) {
									// The dialog stays open during re-login. Only reLogin's
									// failure paths or a later update reply close it.
									reLogin();
								} else if (state.equals("success")) {
									loadbar.dismiss();// 关闭等待


									// A shop value of "2" just closes this screen. Any other
									// value, including null, goes through
									// TyjApplication.destoryActivity and then starts
									// StoreAssetsActivity.
									if("2".equals(shop)){
										Toast.makeText(SellorUpdatePayPassword.this,"修改成功",Toast.LENGTH_SHORT).show();
										finish();
									}else{
										TyjApplication.destoryActivity("StoreAssetsActivity");
										Toast.makeText(SellorUpdatePayPassword.this,"修改成功",Toast.LENGTH_SHORT).show();

										// 跳转到我的资产界面
										Intent intent = new Intent(
												SellorUpdatePayPassword.this,
												StoreAssetsActivity.class);
										startActivity(intent);
										finish();
									}


								} else if (state.equals("error")) {
									loadbar.dismiss();
									Toast.makeText(
											SellorUpdatePayPassword.this,
											R.string.server_error,
											Toast.LENGTH_SHORT).show();
								} else if (state.equals("errorPwd")) {
									loadbar.dismiss();
									Toast.makeText(
											SellorUpdatePayPassword.this,
											R.string.oldpaypassworderror,
											Toast.LENGTH_SHORT).show();
								} else if (state.equals("illegal")) {
									loadbar.dismiss();
									Toast.makeText(
											SellorUpdatePayPassword.this,
											R.string.param_error,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e1) {
								// A body that is not JSON, or lacks "state", closes the dialog
								// without a message.
								e1.printStackTrace();
								loadbar.dismiss();
							}
						}
					}
				});
	}

	/**
	 * Re-logs in with the saved credentials. Failures close the waiting dialog with a message, and
	 * only "success" resends the update.
	 */
	private void reLogin() {
		OkHttpUtils
				.post()
				.url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(SellorUpdatePayPassword.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								String state = json.getString("state");
								if (state.equals("success")) {
									// This resends the full update, with the same proof values and
									// the current contents of the password field.
									update();
								} else {
									loadbar.dismiss();
									// Any state other than "success" ends the attempt, with the
									// dialog closed.
									Toast.makeText(SellorUpdatePayPassword.this,
											R.string.server_error,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loadbar.dismiss();
								// Unlike update's parse failure, a malformed re-login reply also
								// shows a message.
								Toast.makeText(SellorUpdatePayPassword.this,
										R.string.server_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	@Override
	protected void loadData() {

	}

	/**
	 * 创建等待框
	 */
	public void initProgressDialog() {
		// The dialog is built once and reused for retries. Making it non-cancelable ties its
		// closing to the request callbacks.
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			View view = this.getLayoutInflater().inflate(R.layout.anim_load,
					null);
			loadbar.setContentView(view);
			loadbar.setCancelable(false);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// Back closes the screen with no exit animation and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			finish();
			overridePendingTransition(0, 0);
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

}
