/*
 * Opens the private SharedPreferences file named by the caller once, in the constructor, and holds
 * it in a final field.
 */
package com.evterel.face.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 表情与消息相关的本地设置（按文件名打开的 SharedPreferences）。
 */
public class SharePreferenceUtil {

    private final SharedPreferences mSharedPreferences;

    public SharePreferenceUtil(Context context, String file) {
        mSharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
