/*
 * Runs the invite-binding screen: it asks the server whether the current account already has an
 * invite relation, shows the bound nickname if it does, and otherwise looks up the owner of the
 * invite code and offers to bind to them. Control passes through chained asynchronous requests:
 * getisBinding leads to either showDia or selectUser, selectUser leads to showBindNick, and that
 * dialog's confirm button calls go_bind. Any request whose reply state is "noLogin" triggers a
 * matching re-login with the stored phone and password, and on success that same request is sent
 * again. The fields set in initVariables supply the parameters for these requests, while loadbar
 * and bindDialog are shared between the dialogs and the bind callback.
 */
package com.evterel.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 不论有没有绑定关系，都进入此界面，根据有没有绑定关系显示不同的画面。
* */
public class BlackActivity extends BaseActivity {

	/**
	 * Invite code taken from the launching intent; it is sent as "Info" when querying the user and
	 * as "info" when binding, and is null if the extra was not supplied.
	 */
	private String yq_code;
	/**
	 * Phone and password come from the "data" preferences and are null if never saved; they are
	 * used only by the three re-login requests.
	 */
	private String userPhone;
	private String password;
	private SharedPreferences sharedata;
	/**
	 * Loading dialog, created lazily by initProgressDialog and reused by every later bind attempt.
	 */
	private Dialog loadbar = null;
	/**
	 * Holds the bind-choice dialog so that the success branch of go_bind can dismiss it before
	 * finishing.
	 */
	private Dialog bindDialog = null;

	@Override
	protected void initVariables() {
		sharedata = getSharedPreferences("data", MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone",null);
		password = sharedata.getString("password", null);
		yq_code = getIntent().getStringExtra("yq_code");
	}


	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_black);
		// Starts the request chain as soon as the layout is set, so what the screen shows depends
		// entirely on the server's replies.
		getisBinding();
	}

	//查询是否绑定过，已绑定则显示绑定信息
	private void getisBinding() {
		// The binding check carries no parameters of its own, unlike the two requests that send
		// yq_code.
		OkHttpUtils.post().url(URLTOServer.isBinding)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(BlackActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						// A "noLogin" reply does not end the flow: reLoginIsBing logs in again
						// and, on success, calls getisBinding once more.
						if (state.equals("noLogin")) {
							reLoginIsBing();
						} else if (state.equals("success")) {
							JSONObject data = obj.getJSONObject("data");
							// The nested "state" is a boolean that says whether a relation exists,
							// separate from the outer string status of the reply.
							boolean isBound = data.getBoolean("state");
							//绑定了走这里
							if (isBound) {
								String nickName = data.getString("nickName");
								showDia(nickName);
							} else {//没绑定走这里
								selectUser();
							}
						} else if (state.equals("error")) {
							Toast.makeText(BlackActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
						} else if (state.equals("fail")) {

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(BlackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BlackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	//查询用户信息
	private void selectUser() {
		OkHttpUtils.post().url(URLTOServer.queryUserInfo)
				.addParams("Info", yq_code)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(BlackActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("noLogin")) {
							// Re-login here leads back to selectUser, so the same invite code is
							// queried again after the session is restored.
							reLoginByUserIdSelect();
						} else if (state.equals("success")) {
							JSONObject data = obj.getJSONObject("data");
							String nickName = data.getString("nickName");
							// The nickname belongs to the owner of yq_code and is offered for
							// binding, not already bound.
							showBindNick(nickName);
						} else if (state.equals("error")) {
							Toast.makeText(BlackActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
						} else if (state.equals("fail")) {

						} else if (state.equals("illegal")) {
							Toast.makeText(BlackActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(BlackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BlackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//已经绑定
	public void showDia(String nickName) {
		// The dialog is not cancelable, so only the i_know button closes it, and that button also
		// finishes the activity.
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.show_yq_nick_dia, null);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		TextView closeBtn = (TextView) contentView.findViewById(R.id.i_know);
		closeBtn.setClickable(true);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		TextView nick = (TextView) contentView.findViewById(R.id.nick_name);
		nick.setText(nickName);
		dialog.show();
	}

	//选择是否绑定
	private void showBindNick(String nickName) {
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		// Stored before the dialog is shown so that a bind that succeeds later can close it.
		bindDialog = dialog;
		View contentView = LayoutInflater.from(this).inflate(R.layout.show_bind_nick, null);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		TextView closeBtn = (TextView) contentView.findViewById(R.id.not);
		closeBtn.setClickable(true);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Declining closes both the dialog and the screen, so no bind request is sent.
				finish();

			}
		});
		TextView bind = (TextView) contentView.findViewById(R.id.yes);
		bind.setClickable(true);
		bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The choice dialog stays open while binding runs, so after a failure the user can
				// tap again.
				go_bind();
			}
		});
		TextView nick = (TextView) contentView.findViewById(R.id.nick_name);
		nick.setText(nickName);
		dialog.show();
	}

	//绑定
	private void go_bind() {
		// The loading dialog is shown before the request so that it covers the whole network round
		// trip.
		initProgressDialog();
		OkHttpUtils.post().url(URLTOServer.bindingInviteRelation)
				.addParams("info", yq_code)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				loadbar.dismiss();
				Toast.makeText(BlackActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				// Dismissed first on every response, whatever state the reply reports.
				loadbar.dismiss();
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("noLogin")) {
							// After re-login, reLoginBind calls go_bind again, which shows the
							// loading dialog again for the repeated request.
							reLoginBind();
						} else if (state.equals("success")) {
							loadbar.dismiss();
							if (bindDialog != null) {
								bindDialog.dismiss();
							}
							// The activity finishes before the toast appears; the toast is still
							// displayed because it uses the activity context it was given.
							BlackActivity.this.finish();
							Toast.makeText(BlackActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
						} else if (state.equals("error")) {
							loadbar.dismiss();
							Toast.makeText(BlackActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
						} else if (state.equals("fail")) {
							Toast.makeText(BlackActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						} else if (state.equals("illegal")) {
							Toast.makeText(BlackActivity.this, "参数异常", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadbar.dismiss();
						Toast.makeText(BlackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					loadbar.dismiss();
					Toast.makeText(BlackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void initProgressDialog() {
		// The dialog is inflated only on the first call; later calls just show the same instance
		// again.
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.setCancelable(false);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}

	/**
	 * Intentionally empty; all loading starts from initViews through getisBinding.
	 */
	@Override
	protected void loadData() {

	}


	/**
	 * 重新登录请求
	 */

	protected void reLoginBind() {
		// Logs in again with the stored credentials; a reply of "success" retries the bind, and
		// any other state shows the server error toast.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(BlackActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state = obj.getString("state");
					if (state.equals("success")) {
						go_bind();
					} else {
						Toast.makeText(BlackActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BlackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * 重新登录请求
	 */
	protected void reLoginIsBing() {
		// Same re-login request as reLoginBind, but a successful reply repeats the binding check
		// instead of the bind.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(BlackActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state = obj.getString("state");
					if (state.equals("success")) {
						getisBinding();
					} else {
						Toast.makeText(BlackActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BlackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * Same re-login request again, whose success repeats the user lookup for yq_code.
	 */
	protected void reLoginByUserIdSelect() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(BlackActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state = obj.getString("state");
					if (state.equals("success")) {
						selectUser();
					} else {
						Toast.makeText(BlackActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BlackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
