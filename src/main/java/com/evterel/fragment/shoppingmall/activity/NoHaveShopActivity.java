/*
 * Shown to users who have no shop yet. The apply row only proceeds while the agreement checkbox is
 * on (on by default) and then asks the server for the user's authentication level. Level "3" opens
 * OpenShopActivity and closes this screen; any other level shows a dialog that leads to MyBadge
 * with the stored userId. A "noLogin" reply triggers reLoginAuthentication, which uses the stored
 * phone and password and repeats the level request after a successful login.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.data.badge.MyBadge;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 还没有商铺
 */
public class NoHaveShopActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private String userPhone;
	private String password;
	private String userId;
	private String loginstate;
	private ImageView check_icon;
	/**
	 * True means the agreement is accepted; each tap on check_icon flips it and swaps the icon to
	 * match.
	 */
	private boolean isCheck = true;
	private RelativeLayout apply_setUpShop;

	@Override
	protected void initVariables() {
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		loginstate = GetLoginStateUtils.getLoginState(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 去掉Activity上面的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title-bar feature request above must come before setContentView, because Android
		// rejects window features once content is set.
		setContentView(R.layout.activity_no_have_shop);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		check_icon = (ImageView) findViewById(R.id.check_icon);
		check_icon.setOnClickListener(this);
		apply_setUpShop = (RelativeLayout) findViewById(R.id.apply_setUpShop);
		apply_setUpShop.setOnClickListener(this);
	}

	@Override
	protected void loadData() {

	}

	/**
	 * 去开通商铺
	 */
	public void getIsAuthentication() {
		// Posts with no parameters. JSON errors, null replies and states other than "noLogin" and
		// "success" end with no message.
		OkHttpUtils.post().url(URLTOServer.getAuthentication).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(NoHaveShopActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("noLogin")) {// 需要登录
									reLoginAuthentication();
								} else if (state.equals("success")) {
									String level = obj.getJSONObject("data")
											.getString("level");
									// The level is compared as a string, so only exactly "3" opens
									// the shop form.
									if (level.equals("3")) {
										Intent intent = new Intent(
												NoHaveShopActivity.this,
												OpenShopActivity.class);
										startActivity(intent);
										NoHaveShopActivity.this.finish();
									} else {
										goAuthentication();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Mirrors EditTransportInfo's relogin: a "success" state re-runs getIsAuthentication, and any
	 * other state ends without feedback.
	 */
	protected void reLoginAuthentication() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(NoHaveShopActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						JSONObject obj;
						try {
							obj = new JSONObject(response);
							String result = obj.getString("state");
							if (result.equals("success")) {
								getIsAuthentication();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// While isWindowLocked() reports true, every click on this screen is ignored.
		if (isWindowLocked()){
			return ;
		}
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.check_icon:
			// Unchecking shows the transparent icon, which the apply branch below turns into an
			// "agree to the agreement first" toast.
			if (isCheck) {
				check_icon.setImageResource(R.mipmap.check_transparent_icon);
				isCheck = false;
			} else {
				check_icon.setImageResource(R.mipmap.check_icon);
				isCheck = true;
			}
			break;
		case R.id.apply_setUpShop: {
			if (isCheck) {
				getIsAuthentication();
			} else {
				Toast.makeText(NoHaveShopActivity.this, "请先同意协议！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		}
	}

	/**
	 * 去认证
	 */
	public void goAuthentication() {
		// Builds a new dialog on every call; cancel only closes it, and the confirm button opens
		// MyBadge and finishes this screen.
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		View view = View.inflate(getApplicationContext(),R.layout.go_art_dialog, null);
		dialog.setContentView(view);
		// The title id comes from a library's R class rather than the app's, so go_art_dialog must
		// contain a view with that id.
		TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
		title.setText("您还没有进行实名认证！");
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText("赶快去认证吧！");
		TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_save.setText("去认证");
		tv_save_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(NoHaveShopActivity.this,MyBadge.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}
}
