/*
 * Creates an album, then adds the works from the "worksIds" extra to it, as two chained posts:
 * createAlbum reads the new albumId from its reply and passes it to addWorks. The submit button is
 * disabled while the chain runs and is re-enabled by fail on any error. Both requests use the
 * shared Callback, which on "noLogin" logs in again with the stored phone and password; if login
 * succeeds, it calls retry to repeat only the step that failed. Once the works are added, the
 * related screens registered in TyjActivityManager are closed and the album list is opened.
 */
package com.evterel.fragment.me.myalbums.activity;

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

import com.evterel.fragment.find.activity.MyArtAlbum;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.URLTOServer;
import com.example.tyjcustom.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 新建画册并把选中的作品(worksIds)加入其中
 */
public class ChooseCreatAlbum extends Activity {
	private EditText et_title;
	private EditText et_describe;
	private TextView tv_submit;
	/**
	 * Posted unchanged as one form value, in whatever format the launcher built it.
	 */
	private String worksIds;
	private String userPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_me_choosecreatalbum);
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		worksIds = getIntent().getStringExtra("worksIds");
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
				// Only the title is required; an empty description is sent as an empty string.
				if (et_title.getText().toString().trim().length() == 0) {
					Toast.makeText(ChooseCreatAlbum.this, "请输入画册名称", Toast.LENGTH_SHORT).show();
					return;
				}
				// Disabled before sending so another tap cannot start a second album; fail is the
				// only place that enables it again.
				tv_submit.setEnabled(false);
				createAlbum();
			}
		});
	}

	/** 新建画册，成功后取得albumId再加入作品 */
	private void createAlbum() {
		// Every album is created with an empty label and showFlag "1".
		OkHttpUtils.post().url(URLTOServer.CreateArtAlbumUrl)
				.addParams("title", et_title.getText().toString().trim())
				.addParams("describe", et_describe.getText().toString().trim())
				.addParams("label", "")
				.addParams("showFlag", "1")
				.build().execute(new Callback() {
			@Override
			void onSuccess(JSONObject obj) throws JSONException {
				// A reply without data or albumId throws JSONException, which Callback turns into
				// a failure toast.
				addWorks(obj.getJSONObject("data").getString("albumId"));
			}

			@Override
			void retry() {
				// The retry posts a new album request using the fields' current text.
				createAlbum();
			}
		});
	}

	private void addWorks(final String albumId) {
		OkHttpUtils.post().url(URLTOServer.AddWorksToMyAlbums)
				.addParams("albumId", albumId)
				.addParams("worksIds", worksIds)
				.build().execute(new Callback() {
			@Override
			void onSuccess(JSONObject obj) {
				Toast.makeText(ChooseCreatAlbum.this, "添加成功", Toast.LENGTH_SHORT).show();
				// Each name is finished only if it is registered, so screens that are not open are
				// skipped.
				for (String name : new String[]{"ControlLibraryWorksActivity", "AddChooseAlbumActivity", "MyArtAlbum"}) {
					if (TyjActivityManager.activitys.containsKey(name)) {
						TyjActivityManager.getActivity(name).finish();
					}
				}
				// Opens a fresh album list after any old instance was finished above.
				startActivity(new Intent(ChooseCreatAlbum.this, MyArtAlbum.class));
				finish();
			}

			@Override
			void retry() {
				addWorks(albumId);
			}
		});
	}

	/** 处理返回的state：success交给onSuccess，noLogin时重新登录后retry */
	abstract class Callback extends StringCallback {
		/**
		 * Called only for "success"; any exception it throws is caught in onResponse.
		 */
		abstract void onSuccess(JSONObject obj) throws JSONException;

		abstract void retry();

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
					onSuccess(obj);
				} else if ("noLogin".equals(state)) {
					reLogin(this);
				} else {
					fail("服务器异常，添加失败");
				}
			} catch (Exception e) {
				// Catches every exception, including those from onSuccess, so a bad reply still
				// re-enables the button.
				fail("服务器异常，添加失败");
			}
		}
	}

	/**
	 * The single error exit: it re-enables submit and shows the given message.
	 */
	private void fail(String text) {
		tv_submit.setEnabled(true);
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A single login attempt. A network error, a state other than "success" or an unparsable reply
	 * each end in fail, which re-enables submit.
	 */
	private void reLogin(final Callback callback) {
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
					if ("success".equals(new JSONObject(response).getString("state"))) {
						// Repeats only the step that got "noLogin", so a retry from addWorks
						// reuses the album already created.
						callback.retry();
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
