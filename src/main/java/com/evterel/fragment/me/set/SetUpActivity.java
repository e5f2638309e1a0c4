/*
 * Settings screen where each row opens another screen and the exit row asks for confirmation
 * before logging the user out. On confirm, the handler removes the push alias, a cache entry and
 * the saved login fields in the "data" preferences, then calls doExit, opens MainActivity and
 * finishes. The local logout does not wait for the server: doExit runs asynchronously and its
 * reply is only logged, so a failed request still leaves the user logged out on this device.
 */
package com.evterel.fragment.me.set;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.MainActivity;
import com.evterel.activity.UnderConstruction;
import com.evterel.fragment.me.set.accountsecurity.AccountSecurityActivity;
import com.evterel.fragment.me.set.activity.AboutActivity;
import com.evterel.fragment.me.set.activity.UserFeedBackActivity;
import com.evterel.utils.ACache;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUpActivity extends BaseActivity {

	private static final String TAG = "SetUpActivity";
    private RelativeLayout user_exit;
    /**
     * Set in initVariables; the logout confirm handler uses it to drop the "HomeFragment" entry.
     */
    private ACache mAcache;

    @Override
	protected void initVariables() {
        mAcache = ACache.get(this);

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_setup);

        // 返回activity
        ImageView	 iv_back = (ImageView) findViewById(R.id.back);
        // Back only finishes this activity, returning to whatever screen is under it.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetUpActivity.this.finish();
            }
        });

        user_exit = (RelativeLayout) findViewById(R.id.user_exit);
        // A click only opens the dialog; the logout runs only when its positive button is pressed.
        user_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        /**
         * 账户与通用
         */
        // 账户与安全
        RelativeLayout person_account_security = (RelativeLayout) findViewById(R.id.person_account_security);
		// 字体大小
        RelativeLayout app_text_size = (RelativeLayout) findViewById(R.id.app_text_size);
		// 清除缓存
        RelativeLayout user_clear_cache = (RelativeLayout) findViewById(R.id.user_clear_cache);


        /**
         * 帮助
         */
		// 意见反馈
        RelativeLayout user_feedback = (RelativeLayout) findViewById(R.id.user_feedback);
		// 关于
        RelativeLayout about_app = (RelativeLayout) findViewById(R.id.about_app);

        /**
         * 账户与安全隐私
         */
		// 个人信息与权限
        RelativeLayout person_private = (RelativeLayout) findViewById(R.id.person_private);
        // Personal information, text size and clear cache all open the same UnderConstruction
        // screen; only security, feedback and about open their own activities.
        person_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// 个人信息与权限
                Intent intent = new Intent(SetUpActivity.this, UnderConstruction.class);
                startActivity(intent);
            }
        });

        /**
         * 账户与通用
         */
		// 账户与安全
        person_account_security.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(SetUpActivity.this, AccountSecurityActivity.class);
                startActivity(intent);
			}
		});
		// 字体大小
        app_text_size.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this, UnderConstruction.class);
				startActivity(intent);
			}
		});
		// 清除缓存
        user_clear_cache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this, UnderConstruction.class);
				startActivity(intent);
			}
		});

        /**
         * 帮助
         */
		// 意见反馈
        user_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this, UserFeedBackActivity.class);
				startActivity(intent);
			}
		});
		// 关于APP
        about_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

	}

	// 调用dialog
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要退出吗？");

		// Cancel only closes the dialog; no preference or cache entry is touched.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Reads the same "data" file whose login fields are overwritten below, so these
                // values are taken before they are cleared.
                SharedPreferences loginData = getSharedPreferences(
                        "data",
                        Context.MODE_PRIVATE);
                String deviceToken = loginData.getString("deviceToken", null); // 获取推送信息
                String userId = loginData.getString("userId", null);
                String userPhone = loginData.getString("userPhone", null);

                // Only a missing key skips the alias removal; an empty userId written by an
                // earlier logout is not null and still reaches removeAlias.
                if (userId != null) {
                    PushAgent mPushAgent = PushAgent.getInstance(SetUpActivity.this);
                    // The callback ignores the result, so a failed alias removal does not stop the
                    // logout.
                    mPushAgent.removeAlias(userId, "tyj", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                        }
                    });
                }

                mAcache.remove("HomeFragment");
                SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedata.edit();
                // Login fields are overwritten with empty strings rather than removed, so later
                // reads with a null default get "" and not null.
                editor.putString("login_state", "false");
                editor.putString("userId", "");
                editor.putString("userPhone", "");
                editor.putString("password", "");
                editor.putString("nickname", "");
                editor.putString("gender", "");
                editor.putString("realname", "");
                editor.putString("portrait", "");
                editor.putString("city", "");
                // Counters go back to 0; putString with a null value, as for JGartPic, removes
                // that key from the file.
                editor.putInt("JGfindNum", 0);
                editor.putInt("JGartNum", 0);
                editor.putString("JGartPic", null);
                editor.putString("JGstate", "false");
                // commit writes synchronously, so the cleared values are on disk before doExit is
                // called and MainActivity is started.
                editor.commit();
                // The server call is sent here but not awaited; the rest of the handler runs
                // straight away.
                doExit();

                TyjApplication.destoryActivity("meactivity");

                // MainActivity is started and this screen is then finished, so back from
                // MainActivity does not return to settings.
                Intent intent = new Intent(SetUpActivity.this,	MainActivity.class);
                startActivity(intent);

                finish();
            }

		});
		builder.create().show();
	}
	// 请求服务器，退出app
	private void doExit() {
		// Posts to the exit URL with no parameters; a network error shows a toast and any reply is
		// only logged.
		OkHttpUtils
		.post()
		.url(URLTOServer.doExitApp)
		.build()
		.execute(new StringCallback() {

            @Override
			public void onError(Call call, Exception e) {
				Toast.makeText(SetUpActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse: " + response);
				// A reply that is not JSON or has no "state" makes the constructor or getString
				// throw JSONException, which is only printed.
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String state = jsonObject.getString("state");
						// Success and failure differ only in the log line; neither changes local
						// state, which is already cleared.
						if (state.equals("success")) {
							Log.d(TAG, "onResponse: 退出成功");
						}else {
							Log.d(TAG, "onResponse: 退出失败");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Nothing to load: this screen is built entirely from the layout and its click handlers.
	 */
	@Override
	protected void loadData() {

	}



}
