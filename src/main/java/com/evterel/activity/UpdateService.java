/*
 * Started service that downloads an APK named after the app_name extra into the disk cache
 * directory, then hands it to MainActivity.installApk; it stops itself after either success or
 * failure.
 */
package com.evterel.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.evterel.utils.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 后台下载新版本安装包，下载完成后安装
 * extras: app_name 应用名(作文件名), downurl 下载地址
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL, so the service stops at once.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		String appName = intent.getStringExtra("app_name");
		String downUrl = intent.getStringExtra("downurl");
		final File apk = FileUtils.getDiskCacheDir(getApplicationContext(), appName + ".apk");
		new HttpUtils().download(downUrl, apk.getAbsolutePath(), new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				MainActivity.installApk(apk, UpdateService.this);
				stopSelf();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
				stopSelf();
			}
		});
		// Not sticky: if the process is killed mid-download, the system does not restart the
		// service.
		return START_NOT_STICKY;
	}
}
