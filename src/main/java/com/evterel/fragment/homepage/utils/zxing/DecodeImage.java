/*
 * Decodes a QR code from a bitmap by passing its pixels through a hybrid binarizer to
 * QRCodeReader, with a second, pure-barcode attempt if the first fails.
 */
package com.evterel.fragment.homepage.utils.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码
 */
public class DecodeImage {

	/** 图片中没有二维码(或图片为空)时返回null */
	public static Result handleQRCodeFormBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel, so a large bitmap costs width*height*4 bytes here.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			// Any exception, not only a not-found result, leads to the retry.
			return new QRCodeReader().decode(image, hints);
		} catch (Exception e) {
			// 干净的二维码图片(截图、保存的二维码)有时找不到定位图形：按整张图就是二维码再识别一次
			hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
			try {
				return new QRCodeReader().decode(image, hints);
			} catch (Exception e2) {
				// When both attempts fail the result is null, the same as for a null bitmap.
				return null;
			}
		}
	}
}
