/*
 * Lets a seller choose one gallery image and upload it as the store banner. Picking the image runs
 * ACTION_PICK, and onActivityResult hands the returned Uri to saveCover. saveCover decodes the
 * image, writes it as a JPEG in the cache directory, shows it and records it in coverFile. The
 * save button uploads only once coverFile is set. If the server replies noLogin or noSeller, the
 * session is restored and the uploadAgain Runnable repeats the upload.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.FileUtils;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺管理--》店铺封面：从相册选一张图，保存时上传为店铺横幅
 */
public class StoreCoverActivity extends BaseActivity {
	private static final String TAG = "StoreCoverActivity";
	/**
	 * Request code that onActivityResult compares against, so results from other requests are
	 * ignored.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private ImageView iv_cover;
	/**
	 * Stays null until saveCover has written a picked image. The save button reads it to decide
	 * between showing a hint and uploading.
	 */
	private File coverFile;
	private String userPhone;
	private String password;

	@Override
	protected void initVariables() {
		// Stored credentials read from the private "data" preferences. Both are null when never
		// saved, and both are passed unchanged to reLogin.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_store_cover);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		RelativeLayout rl_choose = (RelativeLayout) findViewById(R.id.rl_choose);
		rl_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
			}
		});
		RelativeLayout save_data = (RelativeLayout) findViewById(R.id.save_data);
		save_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (coverFile == null) {
					Toast.makeText(StoreCoverActivity.this, "请先选择封面图片", Toast.LENGTH_SHORT).show();
				} else {
					uploadBanner();
				}
			}
		});
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, a null Intent or a missing Uri does nothing, so any earlier cover
		// and coverFile remain.
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			saveCover(data.getData());
		}
	}

	/**
	 * 把选中的图片存成 jpg，显示出来，等待上传
	 */
	private void saveCover(Uri uri) {
		try {
			// A null result means the image could not be decoded; the user sees a toast and
			// coverFile is left as it was.
			Bitmap bitmap = FileUtils.decodeScreenSized(this, uri);
			if (bitmap == null) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Every pick reuses the same cache file name, so a new choice overwrites the previous
			// banner.jpg.
			File file = new File(getCacheDir(), "banner.jpg");
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90, re-encoding whatever format was picked so the upload is always a
			// .jpg file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// coverFile is assigned only after compress and close return without throwing, which
			// is what enables the upload button path.
			coverFile = file;
			iv_cover.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void uploadBanner() {
		// Sent as a multipart file part named "banner", using the cached file's name (banner.jpg).
		OkHttpUtils.post().url(URLTOServer.appUploadBanner).addFile("banner", coverFile.getName(), coverFile).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(StoreCoverActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:" + response);
						try {
							// A reply without a "state" key throws JSONException, which is only
							// logged, so the user gets no message in that case.
							String state = new JSONObject(response).getString("state");
							if (state.equals("noLogin")) {
								reLogin();
							} else if (state.equals("noSeller")) {
								getSellerInfoByWeb();
							} else if (state.equals("success")) {
								Toast.makeText(StoreCoverActivity.this, "封面已保存", Toast.LENGTH_SHORT).show();
								// The screen closes only when the server reports success; every
								// other outcome keeps the chosen cover for another try.
								finish();
							} else {
								Toast.makeText(StoreCoverActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 卖家再次会话
	 */
	private void getSellerInfoByWeb() {
		// Posts to sellerSession and passes uploadAgain as the retry action for
		// ReLoginUtils.RetryCallback.
		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new ReLoginUtils.RetryCallback(uploadAgain));
	}

	/**
	 * 重新登录
	 */
	private void reLogin() {
		// Sends the stored phone and password, which may be null if preferences were never
		// written.
		ReLoginUtils.reLogin(userPhone, password, uploadAgain);
	}

	/** 会话恢复成功后再上传一次 */
	private final Runnable uploadAgain = new Runnable() {
		@Override
		public void run() {
			uploadBanner();
		}
	};
}
