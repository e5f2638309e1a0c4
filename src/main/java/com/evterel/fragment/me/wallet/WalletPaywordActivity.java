/*
 * Lets the user reach the wallet's pay-password screens. Tapping the change row calls
 * existsAcctPwd and tapping the forget row calls isBindAli; each shows the shared loadbar dialog
 * and sends a GET request whose JSON "state" picks the next screen or prompt. When the server
 * answers "noLogin", the caller stores its number in sessionFlag and reLogin posts the saved phone
 * and password, and on success reLogin re-runs the request that sessionFlag names. noPayPassword
 * and realName build the same popup layout with different text and a different target activity,
 * and they dim the window while it is open.
 */
package com.evterel.fragment.me.wallet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.fragment.me.data.activity.RealNameActivity;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包支付密码设置页面
 */

public class WalletPaywordActivity extends Activity {
	private static final String TAG = WalletPaywordActivity.class
			.getSimpleName();
	private ImageView iv_back;
	private RelativeLayout rl_forget;
	/**
	 * Holds whichever popup noPayPassword or realName built last; each call replaces it, and the
	 * touch, cancel and confirm handlers dismiss it through this field.
	 */
	private android.widget.PopupWindow photoMenuWindow;
	private TextView tv_tip, tv_cancle, tv_ok;
	private RelativeLayout rl_change;
	/**
	 * Loading dialog created once by initProgressDialog and reused by both requests; reLogin's
	 * failure paths dismiss it because the request that led to the re-login has already shown it.
	 */
	private Dialog loadbar;
	private SharedPreferences sharedata;
	/**
	 * userPhone and password are read once from the "data" preferences in onCreate and are what
	 * reLogin posts; either is null when its key is absent.
	 */
	private String userPhone;
	private String password;
	private int sessionFlag = 0;//当前要进行请求接口的标志：1,钱包设置支付密码接口；2，钱包忘记支付密码接口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.act_wallet_payword);
		sharedata = this.getSharedPreferences("data", MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		initViews();
	}

	private void initViews() {
		rl_change = (RelativeLayout) this.findViewById(R.id.rl_change);
		rl_forget = (RelativeLayout) this.findViewById(R.id.rl_forget);
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WalletPaywordActivity.this.finish();
			}
		});
		// Both rows start a network check rather than opening a screen directly, so the next
		// screen depends on the server's answer.
		rl_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				existsAcctPwd();
			}
		});

		rl_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isBindAli();
			}
		});
	}

	/**
	 * Popup shown when existsAcctPwd gets "fail"; it asks whether to set a pay password and, on
	 * yes, opens SetPasswordAct.
	 */
	protected void noPayPassword() {
		// 加载popupWindow的布局文件
		final View popupWindowView = getLayoutInflater().inflate(
                R.layout.boundal_poup, null);
		photoMenuWindow = new android.widget.PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
		photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
		// The freshly inflated root view only serves as the anchor for showAtLocation;
		// Gravity.CENTER with zero offsets centres the popup.
		View rootview = getLayoutInflater().inflate(R.layout.act_wallet_payword,
				null);
		// 居中显示
		photoMenuWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		photoMenuWindow.setContentView(popupWindowView);
		photoMenuWindow.setWidth(LayoutParams.MATCH_PARENT);
		photoMenuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		photoMenuWindow.setFocusable(true);
		photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		photoMenuWindow.setBackgroundDrawable(dw);
		// 自定义view添加触摸事件
		popupWindowView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above the top of bind_layout counts as a tap on the empty area
				// and closes the popup. For example, with bind_layout's top at 300 px, an
				// ACTION_UP at y = 120 dismisses it while y = 400 does not. Returning true
				// consumes every touch on the popup view.
				final int height = popupWindowView.findViewById(R.id.bind_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						photoMenuWindow.dismiss();
					}
				}
				return true;
			}
		});

		// Dims the activity window to 80% while the popup is open; the dismiss listener below
		// restores full opacity, so every way of closing the popup undoes the dimming.
		backgroundAlpha(0.8f);

		photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		tv_tip = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
		tv_tip.setText("您还没有设置支付密码，是否需要设置");
		tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
		tv_cancle.setText("否");
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoMenuWindow.dismiss();
			}
		});

		tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
		tv_ok.setText("是");
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WalletPaywordActivity.this, SetPasswordAct.class);
				startActivity(intent);
				// Dismissing after startActivity also fires the dismiss listener, so the window
				// alpha is back to 1 when the user returns.
				photoMenuWindow.dismiss();
			}

		});

	}

	/**
	 * Changes the alpha of this activity's whole window; 1f is fully opaque and 0.8f lets 20% of
	 * what lies behind show through.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 进行实名认证提示
	 */
	protected void realName() {
		// 加载popupWindow的布局文件
		final View popupWindowView = getLayoutInflater().inflate(
                R.layout.boundal_poup, null);
		// Same popup construction as noPayPassword; only the tip text and the confirm target
		// differ.
		photoMenuWindow = new android.widget.PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
		photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
		View rootview = getLayoutInflater().inflate(R.layout.act_wallet_payword, null);
		// 居中显示
		photoMenuWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		photoMenuWindow.setContentView(popupWindowView);
		photoMenuWindow.setWidth(LayoutParams.MATCH_PARENT);
		photoMenuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		photoMenuWindow.setFocusable(true);
		photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		photoMenuWindow.setBackgroundDrawable(dw);
		// 自定义view添加触摸事件
		popupWindowView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int height = popupWindowView.findViewById(R.id.bind_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						photoMenuWindow.dismiss();
					}
				}
				return true;
			}
		});
		backgroundAlpha(0.8f);
		photoMenuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		tv_tip = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
		tv_tip.setText("您还没有进行实名认证，是否先进行实名认证");
		tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
		tv_cancle.setText("否");
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoMenuWindow.dismiss();
			}
		});

		tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
		tv_ok.setText("是");
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WalletPaywordActivity.this, RealNameActivity.class);
				String jumpFlag = "2";
				intent.putExtra("jumpFlag", jumpFlag);
				startActivity(intent);
				photoMenuWindow.dismiss();
			}
		});
	}

	/**
	 * 重新登录接口
	 */
	protected void reLogin() {
		// Posts the stored phone and password to reLoginUrl; a network error, a non-"success"
		// state or unparsable JSON dismisses loadbar.
		OkHttpUtils.post()
				.url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(WalletPaywordActivity.this,
								"错误，请稍后重试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								Log.d(TAG, "onResponse: 重新登陆" + response);
								if (jsonObject.getString("state").equals("success")) {
									// Only a "success" reply repeats a request: flag 1 re-runs
									// existsAcctPwd and flag 2 re-runs isBindAli, which show
									// loadbar again and send their request anew.
									if (sessionFlag == 1) {
										existsAcctPwd();
									} else if (sessionFlag == 2) {
										isBindAli();
									}
								} else {
									loadbar.dismiss();
									Toast.makeText(WalletPaywordActivity.this,
											"错误，请稍后重试！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								loadbar.dismiss();
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 钱包设置支付密码接口
	 */
	private void existsAcctPwd() {
		// Shows the loading dialog before the request; every parsed branch below dismisses it
		// except "noLogin", which leaves it up while reLogin runs.
		initProgressDialog();
		OkHttpUtils.get().url(URLTOServer.existsAcctPwd).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(WalletPaywordActivity.this,
								"错误，请稍后重试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: "+response);
						if (response != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								// getString throws JSONException when "state" is missing, which
								// lands in the catch below and shows the server-error toast.
								String state = jsonObject.getString("state");
								if (state.equals("noLogin")) {
									sessionFlag = 1;
									reLogin();
								} else if (state.equals("success")) {
									loadbar.dismiss();
									Intent intent = new Intent();
									intent.setClass(WalletPaywordActivity.this,
											WalletChangeAct.class);
									startActivity(intent);
								} else if (state.equals("fail")) {
									loadbar.dismiss();
									noPayPassword();
								} else if (state.equals("error")) {
									loadbar.dismiss();
									Toast.makeText(WalletPaywordActivity.this,
											"错误，请稍后重试！", Toast.LENGTH_SHORT).show();
								} else {
									loadbar.dismiss();
									Toast.makeText(WalletPaywordActivity.this, "服务器异常",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								loadbar.dismiss();
								Toast.makeText(WalletPaywordActivity.this, "服务器异常",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 忘记支付密码操作：进行实名认证，校验是否绑定支付宝等接口
	 */
	private void isBindAli() {
		// Same request pattern as existsAcctPwd; on "success" the isRealName string inside the
		// "data" object picks the next step.
		initProgressDialog();
		OkHttpUtils.get().url(URLTOServer.isBindAli).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(WalletPaywordActivity.this,
								"错误，请稍后重试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: "+response);
						if (response != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								String state = jsonObject.getString("state");
								if (state.equals("noLogin")) {
									sessionFlag = 2;
									reLogin();
								} else if (state.equals("success")) {
									JSONObject obj_user = jsonObject.getJSONObject("data");
										// "3" leads to WalletForgetPWAct. The SMS receive and read
										// permissions are checked first, and the same screen is
										// started whether they are already held, granted or
										// denied, so the request only gives the user a chance to
										// allow SMS access.
										if (obj_user.getString("isRealName").equals("3")) {
											if (PermissionsUtil.hasPermission(WalletPaywordActivity.this, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS})) {
												Intent intent1 = new Intent();
												intent1.setClass(WalletPaywordActivity.this, WalletForgetPWAct.class);
												startActivity(intent1);
											} else {
                                                PermissionsUtil.requestPermission(WalletPaywordActivity.this, new PermissionListener() {
                                                    @Override
                                                    public void permissionGranted(@NonNull String[] permissions) {
                                                        Intent intent1 = new Intent();
                                                        intent1.setClass(WalletPaywordActivity.this, WalletForgetPWAct.class);
                                                        startActivity(intent1);
                                                    }

                                                    @Override
                                                    public void permissionDenied(@NonNull String[] permissions) {
                                                        Intent intent1 = new Intent();
                                                        intent1.setClass(WalletPaywordActivity.this, WalletForgetPWAct.class);
                                                        startActivity(intent1);
                                                    }
                                                }, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS});
                                            }


											// finish() runs right after the screen is started or
											// the permission request is made, without waiting for
											// the permission result.
											finish();
										} else if (obj_user.getString("isRealName").equals("0") ||
												obj_user.getString("isRealName").equals("1") ||
												obj_user.getString("isRealName").equals("6")) {
											// "0", "1" and "6" show the real-name prompt, "2"
											// shows the in-progress toast, and any other value
											// does nothing beyond dismissing loadbar.
											realName();
										} else if(obj_user.getString("isRealName").equals("2")) {
											Toast.makeText(WalletPaywordActivity.this,
													"认证正在处理中，请稍后重试",
													Toast.LENGTH_SHORT).show();
										}
									 
									loadbar.dismiss();
								} else if (state.equals("fail")) {
									loadbar.dismiss();
									Toast.makeText(WalletPaywordActivity.this,
											"服务器异常，请重试！", Toast.LENGTH_SHORT).show();
								} else if (state.equals("illegal")) {
									loadbar.dismiss();
									Toast.makeText(WalletPaywordActivity.this,
											"参数非法！", Toast.LENGTH_SHORT).show();
								} else if (state.equals("error")) {
									loadbar.dismiss();
									Toast.makeText(WalletPaywordActivity.this,
											"错误，请稍后重试！", Toast.LENGTH_SHORT).show();
								} else {
									loadbar.dismiss();
									Toast.makeText(WalletPaywordActivity.this, "服务器异常",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								loadbar.dismiss();
								Toast.makeText(WalletPaywordActivity.this, "服务器异常",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 创建进度条
	public void initProgressDialog() {
		// The dialog is built once and kept in loadbar; later calls only show it again, so
		// repeated clicks reuse the same instance.
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);// 点击屏幕不消失
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			// 得到加载view
			loadbar.setContentView(v);// 设置布局
			loadbar.show();
		} else {
			loadbar.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// The back key first finishes the activity registered under "ITPay" in TyjActivityManager,
		// if there is one, and then this activity, so both close together; the method returns
		// false for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(TyjActivityManager.activitys.containsKey("ITPay"))
				TyjActivityManager.getActivity("ITPay").finish();
			this.finish();
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}
}
