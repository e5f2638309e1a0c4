/*
 * Helpers to pick a cache location and to load a chosen image no larger than needed for the
 * screen.
 */
package com.evterel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 缓存目录下的文件：有外部存储时用外部缓存目录，否则用应用内部缓存目录
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		// External cache only when storage is mounted; getExternalCacheDir can still return null,
		// hence the fallback below.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	/**
	 * 读取选中的图片，按屏幕大小缩小（每次减半），大图不会耗尽内存；读不出图片时返回 null
	 */
	public static Bitmap decodeScreenSized(Context context, Uri uri) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		// The first pass reads only the size into outWidth and outHeight, allocating no pixels;
		// the stream is used up, so a second one is opened.
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		int maxSide = Math.max(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
		opts.inSampleSize = 1;
		// Doubles the sample size until both sides fit, e.g. 4000x3000 against a 1920 limit: 2
		// gives 2000 wide, still too big, so 4 gives 1000x750.
		while (opts.outWidth / opts.inSampleSize > maxSide || opts.outHeight / opts.inSampleSize > maxSide) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		return bitmap;
	}
}
