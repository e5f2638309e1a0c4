/*
 * Sets up the process-wide Universal Image Loader once and builds the display options for three
 * kinds of picture, which differ only in their fallback drawable.
 */
package com.evterel.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Universal Image Loader 的初始化和显示参数
 */
public class ImageLoaderUtils {

	/**
	 * 初始化图片加载器（已初始化过则不再重复）
	 */
	public static void initBigImageLoader(Context context) {
		// Callers invoke this repeatedly (each banner page, application start), so this guard
		// makes every call after the first a no-op.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		// Application context keeps the global loader from holding an activity; lower thread
		// priority, one size per image in memory, MD5 disk file names, a 50 MB disk cache, newest
		// requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 作品、封面等图片：加载中和失败时显示默认图
	 */
	public static DisplayImageOptions getDisplayOptions() {
		return options(R.drawable.load_new_tyj);
	}

	/**
	 * 用户头像：加载中和失败时显示默认头像
	 */
	public static DisplayImageOptions getPortraitDisplayOptions() {
		return options(R.mipmap.icon_uesr_big);
	}

	/**
	 * 相册图片：加载中和失败时显示占位图
	 */
	public static DisplayImageOptions getAlbumDisplayOptions() {
		return options(R.drawable.image_placeholder);
	}

	private static DisplayImageOptions options(int defaultImage) {
		// The same drawable covers loading, empty URL and failure; RGB_565 uses two bytes per
		// pixel instead of four at the cost of alpha, and EXIF orientation is honoured.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
