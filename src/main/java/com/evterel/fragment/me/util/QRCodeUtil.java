/*
 * Turns text into a QR code bitmap with ZXing, optionally scales a logo into the centre, and
 * optionally saves the result as qrcode.jpg in a given folder. Empty content or an encoding error
 * returns null. A failed save is only logged, and the bitmap is still returned.
 */
package com.evterel.fragment.me.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片（中间可加 logo），并保存到指定目录下的 qrcode.jpg
 */
public class QRCodeUtil {
	private static final String TAG = "QRCodeUtil";

	public static Bitmap createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String dirPath) {
		if (content == null || content.length() == 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 高容错，中间的 logo 遮住一部分也能识别
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// A margin of one module keeps a thin quiet zone around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
		} catch (WriterException e) {
			Log.e(TAG, "createQRImage: ", e);
			return null;
		}
		int[] pixels = new int[widthPix * heightPix];
		for (int y = 0; y < heightPix; y++) {
			for (int x = 0; x < widthPix; x++) {
				// The index is row-major: with width 300, cell x 5, y 2 goes to 2 * 300 + 5 = 605.
				// Set cells become opaque black and the others opaque white.
				pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
		if (logoBm != null) {
			bitmap = addLogo(bitmap, logoBm);
		}
		if (dirPath != null) {
			FileOutputStream out = null;
			try {
				// Any existing qrcode.jpg in that folder is overwritten.
				out = new FileOutputStream(new File(dirPath, "qrcode.jpg"));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (IOException e) {
				Log.e(TAG, "createQRImage: ", e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return bitmap;
	}

	/** logo 缩放到二维码宽度的 1/5 画在正中 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		// An empty logo is skipped, which also avoids dividing by a zero width.
		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}
		float scale = srcWidth / 5f / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		// Scaling about the centre keeps the logo centred. A 200-px logo on a 500-px code is
		// placed at 150, so its middle at 250 is the pivot, and the scale 500 / 5 / 200 = 0.5
		// draws it 100 px wide.
		canvas.scale(scale, scale, srcWidth / 2f, srcHeight / 2f);
		canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);
		return bitmap;
	}
}
