/*
 * Collects a written explanation and one certificate photo, then posts both as a multipart form to
 * the material-apply endpoint, with the badgeId taken from the launching intent. onCreate reads
 * the stored phone and password for later re-login, the photo tile opens a single-image picker,
 * and onActivityResult keeps the chosen file in picFile. Submitting is allowed only once the text
 * is non-blank and a photo has been chosen. A "noLogin" reply triggers a re-login that then
 * repeats the same submit. Subclasses change only the title, through getTitleText.
 */
package com.evterel.fragment.me.data.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.tyjcustom.R;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 美协、书协会员身份认证（extra badgeId 0101..0106）：填写说明、上传证书照片，提交审核
 */
public class ArtistAssociationIdentityActivity extends Activity implements View.OnClickListener {
	/**
	 * Taken unchanged from the intent extra; it is null if the launcher did not set it, and it is
	 * still posted.
	 */
	private String badgeId;
	private EditText et_content;
	private ImageView iv_pic;
	private File picFile;
	/**
	 * The stored credentials; either may be null if it is absent from preferences, and it is then
	 * passed as null to the re-login call.
	 */
	private String userPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_artist_identity);
		badgeId = getIntent().getStringExtra("badgeId");
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		((TextView) findViewById(R.id.tv_title)).setText(getTitleText());
		et_content = (EditText) findViewById(R.id.et_content);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		findViewById(R.id.back).setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	/**
	 * Hook for subclasses; onCreate calls it once to set the title view.
	 */
	protected String getTitleText() {
		return "协会会员认证";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.iv_pic:
				// Opens the picker in single-select mode; the chosen path comes back through
				// onActivityResult.
				ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, true, true, false, 0);
				break;
			case R.id.tv_submit:
				// The checks run in order, a blank explanation first and then a missing photo; the
				// request is sent only when both pass.
				if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
					Toast.makeText(this, "请填写认证说明", Toast.LENGTH_SHORT).show();
				} else if (picFile == null) {
					Toast.makeText(this, "请上传证明材料照片", Toast.LENGTH_SHORT).show();
				} else {
					submit();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled picks and results for other requests; only the first returned path is
		// used, and it replaces any earlier choice.
		if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE && data != null) {
			ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
			if (images != null && !images.isEmpty()) {
				picFile = new File(images.get(0));
				Glide.with(this).load(picFile).into(iv_pic);
			}
		}
	}

	/**
	 * Reads the text field again at send time, so a retry after re-login posts the field's current
	 * contents.
	 */
	private void submit() {
		OkHttpUtils.post().url(URLTOServer.appMaterialAply)
				.addParams("badgeId", badgeId)
				.addParams("content", et_content.getText().toString().trim())
				.addFile("myfile", picFile.getName(), picFile)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(ArtistAssociationIdentityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				// "success" closes the screen and "noLogin" logs in again; any other state, or a
				// body with no "state", shows a failure toast and leaves the form open for another
				// try.
				try {
					String state = new JSONObject(response).getString("state");
					if ("success".equals(state)) {
						Toast.makeText(ArtistAssociationIdentityActivity.this, "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
						finish();
					} else if ("noLogin".equals(state)) {
						reLogin();
					} else {
						Toast.makeText(ArtistAssociationIdentityActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ArtistAssociationIdentityActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Hands ReLoginUtils the stored credentials and a Runnable that calls submit again.
	 */
	private void reLogin() {
		ReLoginUtils.reLogin(userPhone, password, new Runnable() {
			@Override
			public void run() {
				submit();
			}
		});
	}
}
