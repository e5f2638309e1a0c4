/*
 * Scans a QR code from live camera frames or from a gallery picture, and routes both kinds of
 * result through handleResult. The camera opens when the preview surface is created or on resume,
 * and is released on pause or when the surface is destroyed. Frames are decoded one at a time
 * through a one-shot preview callback that re-arms after each miss. handleResult classifies the
 * text with scannedUserId. It then returns a scanned user to the caller, opens an invite or
 * profile screen, opens a web link, or shows the raw text.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.evterel.activity.BlackActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.homepage.utils.zxing.DecodeImage;
import com.evterel.utils.FileUtils;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.example.tyjcustom.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;


/**
 * 扫一扫：用相机(或相册中的图片)识别二维码。
 * 邀请注册链接打开绑定邀请人(BlackActivity)，其它用户二维码(带userId参数)打开其主页；needCallback时把userId存入StaticData.getUserId并返回RESULT_OK；
 * 网址用浏览器打开。
 */
public class ScanCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Request code that onActivityResult matches to recognise the gallery pick.
	 */
	private static final int SELECT_PICTURE = 1;
	/**
	 * Null whenever no camera is held; releaseCamera resets it, and the frame callbacks check it
	 * before asking for another frame.
	 */
	private Camera camera;
	private boolean needCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_scan_code);
		// When true, the screen works as a picker: a valid user code is stored and RESULT_OK is
		// returned instead of navigating.
		needCallback = getIntent().getBooleanExtra("needCallback", false);
		((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, SELECT_PICTURE);
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() returns null when there is no back-facing camera; the
			// NullPointerException that follows lands in the catch, which only shows the toast.
			camera = Camera.open();
			// Rotates only the on-screen preview; the frame bytes given to onPreviewFrame keep the
			// sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// One-shot, so a single frame arrives; onPreviewFrame asks for the next frame only
			// after a failed decode.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
		// onPause released the camera, but the surface may still exist, in which case
		// surfaceCreated is not called again, so the camera is reopened here.
		if (camera == null && holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// Detaches this activity as the preview receiver before the camera is stopped and
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Result result = null;
		try {
			// Assumes the default NV21 preview format, whose first width*height bytes form the
			// luminance plane that PlanarYUVLuminanceSource reads over the full frame.
			Camera.Size size = camera.getParameters().getPreviewSize();
			result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (Exception e) {
			//这一帧中没有二维码
		}
		// On a miss, the field is checked rather than the parameter, so no new frame is requested
		// once releaseCamera has set it to null.
		if (result != null) {
			handleResult(result.getText());
		} else if (this.camera != null) {
			this.camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with a content Uri is decoded; a cancelled pick does nothing
		// here, and onResume restarts the camera.
		if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap bitmap = null;
			try {
				// If decoding the picture fails, bitmap stays null and is still passed to
				// DecodeImage.
				bitmap = FileUtils.decodeScreenSized(this, data.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Result result = DecodeImage.handleQRCodeFormBitmap(bitmap);
			if (result == null) {
				Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			} else {
				handleResult(result.getText());
			}
		}
	}

	/**
	 * Branch order matters. Picker mode is checked first, and the invite test comes before the
	 * plain user test because an invite link also yields a userId. Example: text starting with
	 * URLTOServer.InviteNow and carrying userId=42 opens BlackActivity with yq_code 42.
	 */
	private void handleResult(String text) {
		String userId = scannedUserId(text);
		if (needCallback) {
			if (userId == null) {
				Toast.makeText(this, "不是有效的用户二维码", Toast.LENGTH_SHORT).show();
				if (camera != null) {
					camera.setOneShotPreviewCallback(this);
				}
				// Keeps the scanner open and requests another frame so the user can try a
				// different code.
				return;
			}
			// The scanned id travels back through this static field; the result carries no Intent
			// data.
			StaticData.getUserId = userId;
			setResult(RESULT_OK);
		} else if (userId != null && text.startsWith(URLTOServer.InviteNow)) {
			Intent intent = new Intent(this, BlackActivity.class);
			intent.putExtra("yq_code", userId);
			startActivity(intent);
		} else if (userId != null) {
			Intent intent = new Intent(this, PersonActivity.class);
			intent.putExtra("id", userId);
			startActivity(intent);
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
		} else {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		// Every path except a rejected picker scan ends the scanner, including when the text is
		// only shown in a toast.
		finish();
	}

	/** 本应用的用户二维码(个人主页、邀请注册、分享页，带userId参数)中的userId，其它内容返回null */
	static String scannedUserId(String text) {
		// Accepts only text starting with one of the three URLTOServer prefixes, so a userId
		// parameter on any other link is ignored; null text returns null.
		if (text == null || !(text.startsWith(URLTOServer.WXPersonalInfoUrl) || text.startsWith(URLTOServer.InviteNow)
				|| text.startsWith(URLTOServer.qrcode))) {
			return null;
		}
		String userId = Uri.parse(text).getQueryParameter("userId");
		// An empty value counts as absent: a link ending in ?userId= gives null, while one ending
		// in ?userId=42 gives 42.
		return userId == null || userId.length() == 0 ? null : userId;
	}
}
