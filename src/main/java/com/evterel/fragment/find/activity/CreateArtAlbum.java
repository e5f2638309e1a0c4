/*
 * Form screen that creates an album, or edits one when an artalbumId extra is present. That extra
 * decides the title text, the prefilled fields, the server URL and whether a cover is required.
 * Cover and music are picked in other activities and come back through onActivityResult into
 * coverFile and the music fields. saveAlbum posts the form; a noLogin reply leads to reLogin,
 * which signs in again with the phone and password from shared preferences and, on success, runs
 * saveAlbum again.
 */
package com.evterel.fragment.find.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evterel.fragment.me.myalbums.activity.AlbumSelectMusicActivity;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 新建画册，或编辑画册信息(带artalbumId时)：名称、描述、标签、封面、背景音乐、是否公开
 */
public class CreateArtAlbum extends Activity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult compares to tell a cover result from a music result.
	 */
	private static final int SELECT_COVER = 66;
	private static final int SELECT_MUSIC = 2;
	private EditText et_album_name, et_album_des, et_album_sign;
	private ImageView iv_album_cover;
	private TextView tv_album_music, tv_save;
	private CheckBox cb_album_public;
	/**
	 * A non-null albumId means edit mode. The music fields start from the intent in edit mode and
	 * are replaced by the music picker's result.
	 */
	private String albumId, musicId, musicName, musicUrl, userPhone, password;
	/**
	 * Set only after a cover is picked. In edit mode it may stay null, and then no file is sent.
	 */
	private File coverFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_create_art_album);
		ImageLoaderUtils.initBigImageLoader(this);
		// The stored credentials are read once here and used only by reLogin; either may be null
		// if never saved.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		et_album_name = (EditText) findViewById(R.id.et_album_name);
		et_album_des = (EditText) findViewById(R.id.et_album_des);
		et_album_sign = (EditText) findViewById(R.id.et_album_sign);
		iv_album_cover = (ImageView) findViewById(R.id.iv_album_cover);
		tv_album_music = (TextView) findViewById(R.id.tv_album_music);
		cb_album_public = (CheckBox) findViewById(R.id.cb_album_public);
		tv_save = (TextView) findViewById(R.id.tv_save);
		findViewById(R.id.back).setOnClickListener(this);
		iv_album_cover.setOnClickListener(this);
		tv_album_music.setOnClickListener(this);
		tv_save.setOnClickListener(this);

		Intent intent = getIntent();
		albumId = intent.getStringExtra("artalbumId");
		if (albumId != null) {//编辑画册信息
			((TextView) findViewById(R.id.title)).setText("编辑画册");
			musicId = intent.getStringExtra("MusicId");
			musicName = intent.getStringExtra("MusicName");
			musicUrl = intent.getStringExtra("MusicUrl");
			et_album_name.setText(intent.getStringExtra("artAlbumName"));
			et_album_des.setText(intent.getStringExtra("artAlbumDes"));
			ArrayList<String> signs = intent.getStringArrayListExtra("artAlbumSign");
			if (signs != null) {
				// The tags arrive as a list and are shown comma-joined, so [oil, sketch] becomes
				// "oil,sketch". The same text is later sent as label.
				et_album_sign.setText(TextUtils.join(",", signs));
			}
			// Any flag other than "0", including a missing one, checks the public box.
			cb_album_public.setChecked(!"0".equals(intent.getStringExtra("artAlbumFlag")));
			ImageLoader.getInstance().displayImage(intent.getStringExtra("artAlbumCoverPath"), iv_album_cover,
					ImageLoaderUtils.getDisplayOptions());
			// Without a music name the label keeps its layout text.
			if (musicName != null) {
				tv_album_music.setText(musicName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_album_cover:
				ImageSelectorActivity.start(this, 1, 2, true, true, false, 1);
				break;
			case R.id.tv_album_music:
				Intent intent = new Intent(this, AlbumSelectMusicActivity.class);
				intent.putExtra("musicId", musicId);
				intent.putExtra("musicName", musicName);
				intent.putExtra("musicUrl", musicUrl);
				startActivityForResult(intent, SELECT_MUSIC);
				break;
			case R.id.tv_save:
				saveAlbum();
				break;
			// Every view that registers this listener except cover, music and save is the back
			// button, so this closes the screen.
			default:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the current cover and music unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == SELECT_COVER) {
			String path = String.valueOf(data.getSerializableExtra("outputList"));
			// Strips one character from each end of the extra's string form. This works when the
			// extra is a one-element list whose toString is "[/sdcard/a.jpg]", which yields
			// "/sdcard/a.jpg".
			coverFile = new File(path.substring(1, path.length() - 1));
			ImageLoader.getInstance().displayImage("file://" + coverFile.getAbsolutePath(), iv_album_cover);
		} else if (requestCode == SELECT_MUSIC) {
			// The returned extras use send-prefixed keys, which differ from the keys passed to the
			// picker.
			musicId = data.getStringExtra("sendmusicId");
			musicName = data.getStringExtra("sendmusicName");
			musicUrl = data.getStringExtra("sendmusicUrl");
			tv_album_music.setText(musicName);
		}
	}

	/**
	 * Validates the form and then posts it. A title is always required, and a cover file only when
	 * creating.
	 */
	private void saveAlbum() {
		String title = et_album_name.getText().toString().trim();
		if (title.length() == 0) {
			Toast.makeText(this, "请输入画册名称", Toast.LENGTH_SHORT).show();
			return;
		}
		// In edit mode the existing cover may be kept, so a missing file is allowed.
		if (albumId == null && coverFile == null) {
			Toast.makeText(this, "请选择画册封面", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled so repeated taps can't send duplicate requests. Both onError and onResponse
		// re-enable it first.
		tv_save.setEnabled(false);
		// Both modes send the same form and differ only in the URL. showFlag is "1" when the
		// public box is checked and "0" otherwise.
		PostFormBuilder builder = OkHttpUtils.post()
				.url(albumId == null ? URLTOServer.CreateArtAlbumUrl : URLTOServer.updateAlbum)
				.addParams("title", title)
				.addParams("describe", et_album_des.getText().toString().trim())
				.addParams("label", et_album_sign.getText().toString().trim())
				.addParams("showFlag", cb_album_public.isChecked() ? "1" : "0");
		if (albumId != null) {
			builder.addParams("albumId", albumId);
		}
		// Optional parts are added only when present, so an edit without a new cover or music
		// leaves them out of the request.
		if (musicId != null) {
			builder.addParams("musicId", musicId);
		}
		if (coverFile != null) {
			// The cover is uploaded under the part name coverFile, with the file's own name.
			builder.addFile("coverFile", coverFile.getName(), coverFile);
		}
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				tv_save.setEnabled(true);
				Toast.makeText(CreateArtAlbum.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				tv_save.setEnabled(true);
				try {
					// The reply is JSON with a state field. success closes the screen, noLogin
					// re-authenticates, and any other state or unparsable JSON shows the server
					// error.
					String state = new JSONObject(response).getString("state");
					if ("success".equals(state)) {
						Toast.makeText(CreateArtAlbum.this, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
					} else if ("noLogin".equals(state)) {
						// The button is already enabled again here; reLogin repeats the save only
						// if signing in succeeds.
						reLogin();
					} else {
						Toast.makeText(CreateArtAlbum.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(CreateArtAlbum.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 登录过期时用保存的账号重新登录后再保存 */
	private void reLogin() {
		// Posts the saved phone and password. On a success state it calls saveAlbum, which
		// re-reads the form, so edits made in the meantime are included. Any other state or bad
		// JSON falls through to the expired-login toast.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(CreateArtAlbum.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					if ("success".equals(new JSONObject(response).getString("state"))) {
						saveAlbum();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(CreateArtAlbum.this, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
