/*
 * Form for creating a photo album. It checks the title, posts title and description, and on
 * success opens the picture editor with the returned albumId and the number it was given. A
 * noLogin reply triggers a silent re-login with the saved phone and password, after which creation
 * is retried. Each failure re-enables the submit button and shows a toast.
 */
package com.evterel.fragment.me.myhuace.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evterel.utils.URLTOServer;
import com.example.tyjcustom.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 新建相册：填写名称和描述后创建，再进入编辑图片页添加照片
 */
public class SubmitActivity extends Activity {
	private EditText et_title;
	private EditText et_describe;
	private TextView tv_submit;
	private String number;
	private String userPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_me_submitxiangce);
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		// Passed straight on to the picture editor and not used here otherwise.
		number = getIntent().getStringExtra("number");
		et_title = (EditText) findViewById(R.id.et_title);
		et_describe = (EditText) findViewById(R.id.et_describe);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A title of only spaces counts as empty.
				if (et_title.getText().toString().trim().length() == 0) {
					Toast.makeText(SubmitActivity.this, "请输入相册名称", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stays disabled until the request ends, so repeated taps cannot send another
				// create request.
				tv_submit.setEnabled(false);
				createAlbum();
			}
		});
	}

	private void createAlbum() {
		OkHttpUtils.post().url(URLTOServer.GetXiangCeID)
				.addParams("title", et_title.getText().toString().trim())
				.addParams("describe", et_describe.getText().toString().trim())
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				fail("网络异常");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state = obj.getString("state");
					if ("success".equals(state)) {
						Intent intent = new Intent(SubmitActivity.this, EditPicturesActivity.class);
						// A missing data object or albumId throws and lands in the catch below.
						intent.putExtra("albumId", obj.getJSONObject("data").getString("albumId"));
						intent.putExtra("number", number);
						startActivity(intent);
						// Finished so that going back from the editor skips this form.
						finish();
					} else if ("noLogin".equals(state)) {
						reLogin();
					} else {
						fail("服务器异常，创建失败");
					}
				} catch (Exception e) {
					fail("服务器异常，创建失败");
				}
			}
		});
	}

	private void fail(String text) {
		// Re-enabled so the user can submit again.
		tv_submit.setEnabled(true);
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				fail("网络异常");
			}

			@Override
			public void onResponse(String response) {
				try {
					// Success retries creation with the current field values; any other state or
					// malformed JSON falls through to the expiry message.
					if ("success".equals(new JSONObject(response).getString("state"))) {
						createAlbum();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fail("登录已过期，请重新登录");
			}
		});
	}
}
