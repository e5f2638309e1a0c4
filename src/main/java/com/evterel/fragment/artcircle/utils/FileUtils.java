/*
 * Writes a bitmap as JPEG at quality 90 into the fixed external directory SDPATH, creating the
 * directory first if needed. Write errors are printed and swallowed, so the caller gets no result,
 * and the stream is closed in finally.
 */
package com.evterel.fragment.artcircle.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存发布用的图片
 */
public class FileUtils {

	/** 发布图片的存放目录（与 PicActivity 的 PHOTO_DIR 相同） */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos/";

	/**
	 * 把图片以 JPEG 存到 SDPATH 下的 picName 文件
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, picName));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
