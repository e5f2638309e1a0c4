package com.umeng.message;

/** Stand-in for Umeng Push's IUmengCallback. */
public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
