/*
 * Keeps strings on disk, one file per key under an ACache folder in the app's cache directory, so
 * values survive restarts. get hands out one shared instance per directory path, and every read
 * and write is synchronized on that instance, so calls from several threads run one at a time. The
 * folder is created lazily on the first put; reading a key with no file returns null.
 */
package com.evterel.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 磁盘缓存：每个 key 的字符串存成缓存目录 ACache 下的一个文件，应用重启后仍在，
 * 直到 remove / clear（或系统清理缓存目录）
 */
public class ACache {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * Keyed by absolute directory path; only touched inside the synchronized get.
	 */
	private static Map<String, ACache> instances = new HashMap<String, ACache>();
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	public synchronized void put(String key, String value) {
		// If the folder cannot be made, the value is silently dropped.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			return;
		}
		OutputStream out = null;
		try {
			// FileOutputStream truncates, so a new value replaces the old one in full.
			out = new FileOutputStream(newFile(key));
			out.write(value.getBytes(UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * @return 缓存的字符串，没有时为 null
	 */
	public synchronized String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized to the file's current length; read may return fewer bytes than
			// asked, so the loop continues until the buffer is full or the stream ends.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			// Decodes only the off bytes actually read, so a shorter read gives a shorter string
			// rather than trailing zero bytes.
			return new String(data, 0, off, UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized boolean remove(String key) {
		// False when no file existed for the key.
		return newFile(key).delete();
	}

	public synchronized void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles returns null when the folder was never created, so clear then does nothing.
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	// key 多为请求地址，用其 hashCode 作文件名
	private File newFile(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	/**
	 * Close errors are ignored; FileOutputStream writes unbuffered, so the data is already written
	 * or read by then.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
