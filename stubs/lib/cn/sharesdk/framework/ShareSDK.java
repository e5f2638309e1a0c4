package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for ShareSDK (not served by any registry; the sharing service isn't reachable here): platforms by name. */
public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
