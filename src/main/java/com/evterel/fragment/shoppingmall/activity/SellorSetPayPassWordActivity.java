/*
 * Lets a seller set a six-digit trade password by typing it twice. Two text watchers keep isFinish
 * true only while both fields hold exactly six characters, and finish-button clicks are ignored
 * otherwise. A click compares the two entries, shows the shared waiting dialog and posts the
 * password; the reply's "state" decides whether to close, reopen the store assets screen, show an
 * error or re-login. A "noLogin" reply runs reLogin, and a successful re-login reruns the whole
 * compare-and-post step.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
 * 设置交易密码
 */
public class SellorSetPayPassWordActivity extends BaseActivity {

	/**
	 * Both entries must have exactly this length. "123456" qualifies; "12345" or "1234567" does
	 * not.
	 */
	private static final int USER_PASSWORD_LENGTH = 6;
	private static final String TAG = "SetPayPassWordActivity";

	private String userPhone;
	private String password;
	private String shop;

	/**
	 * Written only by the two text watchers and read by the finish-button click. It starts false,
	 * so the button does nothing until both fields reach length 6.
	 */
	private boolean isFinish = false;
	private TextView user_account_number;

	private EditText first_edit;
	private EditText second_edit;
	private RelativeLayout finish_button;
	/**
	 * Created lazily by initProgressDialog and then reused. The request callbacks call dismiss on
	 * it, so it must already exist when a request is sent, which checkSetUserPayPassword ensures.
	 */
	private Dialog loadbar = null;

	@Override
	protected void initVariables() {

		SharedPreferences sharedata = getSharedPreferences("data",
				MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setContentView(R.layout.act_pay_password);
		shop = getIntent().getStringExtra("shop");
		ImageView iv_back = (ImageView) findViewById(R.id.back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		user_account_number = (TextView) findViewById(R.id.user_account_number);
		user_account_number.setText(userPhone);

		first_edit = (EditText) findViewById(R.id.first_edit);
		second_edit = (EditText) findViewById(R.id.second_edit);
		
		finish_button = (RelativeLayout) findViewById(R.id.finish_button);
		finish_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFinish) {
					checkSetUserPayPassword();
				}
			}
		});

		// 设置密码输入框发生改变的监听事件
		first_edit.addTextChangedListener(new TextWatcher() {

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
				// This is the raw length, while the other field is measured after trimming. "12345
				// " typed here counts as 6, but checkSetUserPayPassword later compares the trimmed
				// "12345".
				int length = s.length();

				// otherPassword here holds the trimmed text of second_edit.
				String otherPassword = second_edit.getText().toString().trim();

				int pLength = otherPassword.length();

				// With both at 6, the button gets the pressed style and clicks are accepted. With
				// 6 and 5, it reverts to the normal style and isFinish is cleared.
				if (length == USER_PASSWORD_LENGTH
						&& pLength == USER_PASSWORD_LENGTH) { // 输入交易密码是6位
					finish_button.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shape_login_press_button));
					isFinish = true;
				} else {
					finish_button
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.shape_corners_login_button));

					isFinish = false;
				}
			}
		});

		second_edit.addTextChangedListener(new TextWatcher() {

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
				// This mirrors the first watcher. Each watcher reads the other field, so the flag
				// is correct whichever field the user edits last.
				int length = s.length();

				// otherPassword here holds the trimmed text of first_edit.
				String otherPassword = first_edit.getText().toString().trim();

				int pLength = otherPassword.length();

				if (length == USER_PASSWORD_LENGTH
						&& pLength == USER_PASSWORD_LENGTH) { // 输入交易密码是6位
					finish_button.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shape_login_press_button));
					isFinish = true;
				} else {
					finish_button
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.shape_corners_login_button));
					isFinish = false;
				}
			}
		});
	}

	/**
	 * 比较第一次输入的密码和第二次输入的密码是否相同
	 */
	private void checkSetUserPayPassword() {
		// Both entries are trimmed before comparing. " 123456" and "123456" count as the same, and
		// the trimmed value is what gets sent.
		String first = first_edit.getText().toString().trim();
		String second = second_edit.getText().toString().trim();
		if (first.equals(second)) { // 设置密码
			// The dialog is shown before the request starts, so every callback has a dialog to
			// dismiss.
			initProgressDialog();
			setUserPayPassword(first);
		} else { // 两次密码不同，提示用户
			Toast.makeText(this, R.string.password_defrent, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 创建等待框
	 */
	public void initProgressDialog() {
		// Only one dialog is ever built. It is not cancelable, so the user cannot dismiss it while
		// a request is in flight; only a callback's dismiss closes it.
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

	/**
	 * 设置交易密码
	 * 
	 * @param payPassword
	 */
	private void setUserPayPassword(final String payPassword) {
		// Only the new password is posted, as "shopAcctPwd". Unlike the update screen, no proof
		// from an earlier verification step is sent.
		OkHttpUtils.post().url(URLTOServer.SetSellorPPwd)
				.addParams("shopAcctPwd", payPassword).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(SellorSetPayPassWordActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT)
								.show();
						loadbar.dismiss();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: " + response);
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								String state = json.getString("state");
								if (state.equals("noLogin")) {
									// The dialog stays open here. A successful re-login calls
									// checkSetUserPayPassword again, which re-reads both fields,
									// shows the same dialog and posts again.
									reLogin();
								} else if ("success".equals(state)) { // 设置交易
																		// 密码成功
									loadbar.dismiss();
									// A shop value of "2" just closes this screen. Any other
									// value, including null when the extra is absent, goes through
									// TyjApplication.destoryActivity and then starts a new
									// StoreAssetsActivity.
									if("2".equals(shop)){
										finish();
										Toast.makeText(SellorSetPayPassWordActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
									}else{
										TyjApplication.destoryActivity("StoreAssetsActivity");
										Intent intent = new Intent(
												SellorSetPayPassWordActivity.this,
												StoreAssetsActivity.class);
										startActivity(intent);
										finish();
										Toast.makeText(SellorSetPayPassWordActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
									}
								} else if ("error".equals(state)) { // 找回密码的步骤出错
									Toast.makeText(
											SellorSetPayPassWordActivity.this,
											R.string.find_password_fail,
											Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
								} else {
									// Any state other than "noLogin", "success" or "error" gets
									// the generic server-error message.
									Toast.makeText(
											SellorSetPayPassWordActivity.this,
											R.string.server_error,
											Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A reply without a "state" field ends here. The dialog closes,
								// but no message is shown.
								loadbar.dismiss();
							}
						} else {
							Toast.makeText(SellorSetPayPassWordActivity.this,
									R.string.net_error, Toast.LENGTH_SHORT)
									.show();
							loadbar.dismiss();
						}
					}
				});
	}

	@Override
	protected void loadData() {

	}

	/**
	 * Re-logs in with the saved phone and password. Failures close the waiting dialog, and only
	 * "success" retries the whole check-and-set step.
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
						Toast.makeText(SellorSetPayPassWordActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT)
								.show();
						loadbar.dismiss();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								String state = json.getString("state");
								if (state.equals("success")) {
									// This repeats the compare-and-post step, so a password edited
									// during re-login is what gets sent.
									checkSetUserPayPassword();
								} else {
									// Any non-success re-login result ends the attempt here, with
									// a message and the dialog closed.
									Toast.makeText(
											SellorSetPayPassWordActivity.this,
											R.string.server_error,
											Toast.LENGTH_SHORT).show();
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
