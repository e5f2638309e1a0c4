/*
 * Shared click throttle: isFastClick returns true for any call made within 500 ms of the last
 * accepted one.
 */
package com.evterel.utils;

public class NoDoubleClickListener {

    private static long lastClickTime;

    //判断是否重复点击
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        // Only accepted clicks reset the window, so a click at 1000 is accepted, 1300 is rejected
        // and 1550 is accepted.
        lastClickTime = time;
        return false;
    }
}
