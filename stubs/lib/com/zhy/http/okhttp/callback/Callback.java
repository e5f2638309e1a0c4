package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** Stand-in for okhttputils' Callback (2.x, callbacks without an id). onError and onResponse come on the main thread. */
public abstract class Callback<T> {

    /** 在 okhttp 的线程上解析响应 */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public void inProgress(float progress, long total) {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
