/*
 * Offers only this one download, so callers get no handle back to cancel it and no onStart call,
 * unlike xUtils 2, whose download returns an HttpHandler and which calls onStart before loading.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils, not served by any registry: only download(url, target, callback),
 * done with okhttp3; callbacks come on the main thread.
 */
public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void download(String url, final String target, final RequestCallBack<File> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            fail(new HttpException(e), e.getMessage(), callback);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new HttpException(e), e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(new HttpException("HTTP " + response.code()), response.message(), callback);
                        return;
                    }
                    final long total = response.body().contentLength();
                    final File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    byte[] buf = new byte[4096];
                    long current = 0;
                    try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            current += len;
                            final long now = current;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoading(total, now, false);
                                }
                            });
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    fail(new HttpException(e), e.getMessage(), callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(final HttpException error, final String msg, final RequestCallBack<File> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }
}
