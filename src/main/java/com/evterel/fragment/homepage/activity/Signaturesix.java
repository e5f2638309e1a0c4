/*
 * Final screen of a signature flow: a toggle chooses whether to share the work automatically, the
 * finish button either posts the share request or goes straight to MainActivity, and the continue
 * button returns to Signatureone. autogenerationBlog shows the shared loading dialog and sends the
 * work ID from the launching intent. On a "noLogin" reply it sets sessionFlag so reLogin, using
 * the phone and password from the "data" preferences, can post the share again.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.MainActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Signaturesix extends Activity {
	private Button btn_finish;
	private Button btn_continue;
	private String share_userid;
	private String userPhone;
	private String password;
	private SharedPreferences sharedata;
	private LinearLayout ll_select;
	private ImageView iv_select;
	private ImageView iv_back;
	/**
	 * Starts at "1", so sharing is selected unless the user taps the toggle; only "0" and "1" are
	 * ever stored.
	 */
	private String selectState = "1";
	private String worksId10;
	/**
	 * Set to 1 when the share request gets a "noLogin" reply, telling reLogin to post the share
	 * again.
	 */
	private int sessionFlag = 0;
	private static final String TAG = "Signaturesix";
	/**
	 * Created once by initProgressDialog and reused; later calls show the same dialog again.
	 */
	private Dialog loadbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗体标题栏
		setContentView(R.layout.act_signaturesix);
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		share_userid = sharedata.getString("userId", null);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		// Read from the launching intent's "worksId" extra; null when the extra is absent.
		worksId10 = getIntent().getStringExtra("worksId");// 获取作品ID
		intview();
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Signaturesix.this.finish();
			}
		});
	}

	private void intview() {
		iv_back = (ImageView) findViewById(R.id.imageView);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_continue = (Button) findViewById(R.id.btn_continuesig);
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		iv_select = (ImageView) findViewById(R.id.iv_select);

		ll_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips between "0" and "1" and swaps the icon; starting at "1", the
				// first tap shows the unselected icon and stores "0".
				if ("0".equals(selectState)) {
					iv_select.setBackgroundResource(R.mipmap.common_select);
					selectState = "1";
				} else if ("1".equals(selectState)) {
					iv_select.setBackgroundResource(R.mipmap.common_unselected);
					selectState = "0";
				}
			}
		});
		btn_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When sharing is selected, navigation waits for the share response; otherwise the
				// user goes home at once.
				if ("1".equals(selectState)) {// 选中的时候自动分享下
					Log.v("分享作品ID", worksId10);
					autogenerationBlog();
				} else {// 确定完成跳转
					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});
		btn_continue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Signatureone.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void autogenerationBlog() {
		// Shown before the request so the loading dialog covers the wait; the callbacks dismiss
		// it.
		initProgressDialog();
		OkHttpUtils.post().url(URLTOServer.autogenerationBlog_url)
				.addParams("worksId", worksId10)
				.addParams("userType", "A")
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "异常打印" + e);
						loadbar.dismiss();
						Toast.makeText(Signaturesix.this, R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: getCMD" + response);
						if (response != null) {
							String state;
							try {
								JSONObject obj = new JSONObject(response);
								Log.d(TAG, "data " + obj);
								state = obj.getString("state");
								if (state.equals("noLogin")) {
									// Setting sessionFlag to 1 makes a successful reLogin post the
									// share again.
									sessionFlag = 1;
									reLogin();
								}  
								else if (state.equals("success")) {
									loadbar.dismiss();
									Intent intent = new Intent(
											getApplicationContext(),
											MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}else if (state.equals("fail")) {
									// "fail" and "illegal" build the same tips dialog with
									// different messages; the negative button only closes the
									// dialog, leaving this screen open, while the positive one
									// returns to MainActivity.
									loadbar.dismiss();
									final Dialog dialog = new Dialog(
											Signaturesix.this, R.style.load_dialog);
									View content = LayoutInflater.from(
											Signaturesix.this).inflate(
											R.layout.signaturetips, null);
									((TextView) content.findViewById(R.id.message))
											.setText("艺圈分享失败！infocode：047");
									dialog.setContentView(content);
									TextView cancleButton = (TextView) content
											.findViewById(R.id.negativeButton);
									cancleButton.setClickable(true);
									cancleButton
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
									TextView sureButton = (TextView) content
											.findViewById(R.id.positiveButton);
									sureButton.setClickable(true);
									sureButton
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
													Intent intent = new Intent();
													intent.setClass(
															Signaturesix.this,
															MainActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													finish();
												}
											});
									dialog.show();
								}
								else if (state.equals("illegal")) {
									loadbar.dismiss();
									final Dialog dialog = new Dialog(
											Signaturesix.this, R.style.load_dialog);
									View content = LayoutInflater.from(
											Signaturesix.this).inflate(
											R.layout.signaturetips, null);
									((TextView) content.findViewById(R.id.message))
											.setText("你没有签章权限！infocode：048");
									dialog.setContentView(content);
									TextView cancleButton = (TextView) content
											.findViewById(R.id.negativeButton);
									cancleButton.setClickable(true);
									cancleButton
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
									TextView sureButton = (TextView) content
											.findViewById(R.id.positiveButton);
									sureButton.setClickable(true);
									sureButton
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
													Intent intent = new Intent();
													intent.setClass(
															Signaturesix.this,
															MainActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													finish();
												}
											});
									dialog.show();
								}
								else {
									// Any other state just closes the loading dialog and stays on
									// this screen.
									loadbar.dismiss();
								}
							} catch (JSONException e) {

								e.printStackTrace();
								// A malformed body or a missing state key lands here and is shown
								// as a network error.
								loadbar.dismiss();
								Toast.makeText(Signaturesix.this, R.string.net_error,
										Toast.LENGTH_SHORT).show();
							}
							loadbar.dismiss();
						}
						// Dismissal also runs after the branches and when the response is null, so
						// every onResponse path ends with the loading dialog closed.
						loadbar.dismiss();
					}
				});
	}
	
	
	/**
	 * 重新登陆
	 */
	protected void reLogin() {
		// Repeats the share only when sessionFlag is 1; a failed login or parse error leaves the
		// user on this screen.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "异常打印" + e);
						Toast.makeText(Signaturesix.this, R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								Log.d(TAG, "onResponse: 重新登陆" + response);
								if (jsonObject.getString("state").equals(
										"success")) {
									// 重新登陆成功
									if (sessionFlag == 1) {// 是否是自动分享
										autogenerationBlog();
									}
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
		// Back just closes this screen; returning false reports the key as not consumed after
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds the dialog on first use from the anim_load layout, with outside taps not cancelling
	 * it; later calls only show the existing instance.
	 */
	public void initProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}
}
