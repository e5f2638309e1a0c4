/*
 * Bitmap helpers for picked photos: scale to an exact size, read the EXIF orientation as a
 * clockwise angle, and rotate by that angle. Passing getCameraPhotoOrientation's result to
 * rotateBitmap turns a sideways camera photo upright. Both transforms build their result with
 * Bitmap.createBitmap with filtering on.
 */
package com.evterel.fragment.artcircle.photochoose.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 选图时的图片处理：缩放、读取拍摄方向、旋转
 */
public class PictureManageUtil {

	/**
	 * 缩放到 newWidth × newHeight
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// Width and height scale independently, so the aspect ratio is not kept. For example,
		// 400×300 to 200×200 scales by 0.5 and by about 0.667.
		matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 照片的拍摄方向（EXIF），返回需要顺时针旋转的角度：0、90、180 或 270
	 */
	public static int getCameraPhotoOrientation(String imagePath) {
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			// A missing tag reads as normal. Flipped and transposed orientations also give 0,
			// because only pure rotations are handled.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 顺时针旋转 degree 度，为 0 时原样返回
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
