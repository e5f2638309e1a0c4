package com.lidroid.xutils;

import android.view.View;

/**
 * Stand-in for xUtils 2 ViewUtils, not served by any registry. inject() fills @ViewInject fields; the only
 * caller (HomeFragment) has none, and the annotation isn't part of this stand-in, so there is nothing to fill.
 */
public class ViewUtils {
    public static void inject(Object handler, View view) {
    }
}
