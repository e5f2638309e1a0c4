/*
 * Shows and edits the signed-in user's profile. Every server call goes through request(builder,
 * toast). With a null toast, the reply's data fills the nickname, signature, gender, city and
 * portrait views; with a non-null toast, the toast is shown and the profile is fetched again, so
 * the fields show the server's copy after a change. onResume starts that fetch each time the
 * screen comes to the front. Text fields are edited in a dialog, gender is picked from a two-item
 * list, and a new portrait from the picker is uploaded as a file. A "noLogin" reply logs in again
 * with the stored credentials and replays the same builder.
 */
package com.evterel.fragment.me.data.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.data.badge.MyBadge;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 个人资料：头像（从相册选取上传）、昵称、个性签名、性别、城市（可修改），实名认证与徽章入口
 */
public class PersonDataActivity extends Activity implements View.OnClickListener {
	/** 修改性别 */
	private static final String SET_GENDER = URLTOServer.HEADER + "/tyjserver/appUser/setGender";
	/**
	 * The chosen item's text is posted as the gender value, so the dialog labels and the posted
	 * values are the same strings.
	 */
	private static final String[] GENDERS = {"男", "女"};
	private ImageView iv_portrait;
	private TextView tv_gender;
	private TextView tv_city;
	private TextView tv_nickname;
	private TextView tv_signature;
	/**
	 * Read once in onCreate from the "data" preferences and used only for re-login.
	 */
	private String userPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_person_data);
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_city = (TextView) findViewById(R.id.tv_city);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.rl_portrait).setOnClickListener(this);
		findViewById(R.id.rl_gender).setOnClickListener(this);
		findViewById(R.id.rl_city).setOnClickListener(this);
		findViewById(R.id.rl_nickname).setOnClickListener(this);
		findViewById(R.id.rl_signature).setOnClickListener(this);
		findViewById(R.id.rl_realname).setOnClickListener(this);
		findViewById(R.id.rl_badge).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because the fetch runs in onResume, the profile also refreshes on return from the
		// real-name or badge screens.
		request(OkHttpUtils.post().url(URLTOServer.getUserMess), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.rl_nickname:
				// Each editable row supplies a dialog title, the view whose text seeds the editor,
				// an endpoint and the form key to post under.
				edit("修改昵称", tv_nickname, URLTOServer.updateUserName, "nickName");
				break;
			case R.id.rl_signature:
				edit("修改个性签名", tv_signature, URLTOServer.updataUserDesc, "signature");
				break;
			case R.id.rl_portrait:
				// Single-image picker; onActivityResult uploads the chosen image.
				ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, false, true, false, 0);
				break;
			case R.id.rl_gender:
				new AlertDialog.Builder(this).setTitle("修改性别")
						.setItems(GENDERS, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the index into GENDERS, so tapping the second row posts
								// GENDERS[1].
								request(OkHttpUtils.post().url(SET_GENDER).addParams("gender", GENDERS[which]), "修改成功");
							}
						}).show();
				break;
			case R.id.rl_city:
				edit("修改城市", tv_city, URLTOServer.updataUserAddress, "city");
				break;
			case R.id.rl_realname:
				startActivity(new Intent(this, RealNameActivity.class));
				break;
			case R.id.rl_badge:
				startActivity(new Intent(this, MyBadge.class));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with at least one path uploads. The first path is sent under the
		// key "file", and the new portrait appears after the follow-up fetch.
		if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE && data != null) {
			ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
			if (images != null && !images.isEmpty()) {
				File file = new File(images.get(0));
				request(OkHttpUtils.post().url(URLTOServer.getUserPhoto).addFile("file", file.getName(), file), "头像已更新");
			}
		}
	}

	/**
	 * The editor starts with the field's current text. A blank or all-space value gets a toast and
	 * nothing is sent, and the dialog still closes. Otherwise the trimmed value is posted under
	 * key.
	 */
	private void edit(String title, TextView current, final String url, final String key) {
		final EditText editText = new EditText(this);
		editText.setText(current.getText());
		new AlertDialog.Builder(this).setTitle(title).setView(editText)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = editText.getText().toString().trim();
						if (TextUtils.isEmpty(value)) {
							Toast.makeText(PersonDataActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						request(OkHttpUtils.post().url(url).addParams(key, value), "修改成功");
					}
				}).show();
	}

	/**
	 * 发请求；success 时 toast 为空表示读取资料，否则提示后重新读取
	 */
	private void request(final PostFormBuilder builder, final String toast) {
		// build() is called on every attempt, which lets reLogin pass the same builder back here.
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(PersonDataActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state = obj.getString("state");
					// "noLogin" is checked before the generic failure branch, so an expired
					// session is retried instead of reported as a failure.
					if ("noLogin".equals(state)) {
						reLogin(builder, toast);
					} else if (!"success".equals(state)) {
						Toast.makeText(PersonDataActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					} else if (toast == null) {
						JSONObject data = obj.getJSONObject("data");
						// isNull is true for a missing key and for a JSON null, and both show the
						// not-set text.
						tv_nickname.setText(data.isNull("nickName") ? "未设置" : data.getString("nickName"));
						tv_signature.setText(data.isNull("signature") ? "未设置" : data.getString("signature"));
						tv_gender.setText(data.isNull("gender") ? "未设置" : data.getString("gender"));
						tv_city.setText(data.isNull("city") ? "未设置" : data.getString("city"));
						// With the null fallback, a missing portrait passes null to the image
						// loader.
						ImageLoader.getInstance().displayImage(data.optString("portrait", null), iv_portrait,
								ImageLoaderUtils.getDisplayOptions());
					} else {
						Toast.makeText(PersonDataActivity.this, toast, Toast.LENGTH_SHORT).show();
						// After a successful change the profile is read again through the
						// null-toast path.
						request(OkHttpUtils.post().url(URLTOServer.getUserMess), null);
					}
				} catch (JSONException e) {
					// Also covers a reply with no "state", or a profile read whose reply has no
					// "data" object.
					Toast.makeText(PersonDataActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Replays the same builder and toast, so the interrupted read or change carries on once login
	 * succeeds.
	 */
	private void reLogin(final PostFormBuilder builder, final String toast) {
		ReLoginUtils.reLogin(userPhone, password, new Runnable() {
			@Override
			public void run() {
				request(builder, toast);
			}
		});
	}
}
