/*
 * Collects free-text feedback and posts it to the feedback endpoint. Blank input is refused with a
 * toast. On success the user is thanked and the screen closes. A noLogin reply re-logs in with the
 * stored phone and password and submits again. Other states, or replies that cannot be read, show
 * a failure toast.
 */
package com.evterel.fragment.me.set.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 意见反馈
 */
public class UserFeedBackActivity extends Activity {
	private EditText et_feedback;
	private String userPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_feedback);
		// The phone and password from the "data" preferences are only used for re-login.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means that text made only of spaces counts as empty.
				if (TextUtils.isEmpty(et_feedback.getText().toString().trim())) {
					Toast.makeText(UserFeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				} else {
					submit();
				}
			}
		});
	}

	/**
	 * The text is read again at send time, so a retry after re-login sends whatever the field
	 * holds then.
	 */
	private void submit() {
		OkHttpUtils.post().url(URLTOServer.getUserFeedBack)
				.addParams("content", et_feedback.getText().toString().trim())
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(UserFeedBackActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					// A reply that is not JSON, or that has no state, goes to the catch below.
					String state = new JSONObject(response).getString("state");
					if ("success".equals(state)) {
						Toast.makeText(UserFeedBackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
						finish();
					} else if ("noLogin".equals(state)) {
						reLogin();
					} else {
						Toast.makeText(UserFeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(UserFeedBackActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void reLogin() {
		// Uses the credentials read in onCreate; the callback repeats the submit.
		ReLoginUtils.reLogin(userPhone, password, new Runnable() {
			@Override
			public void run() {
				submit();
			}
		});
	}
}
