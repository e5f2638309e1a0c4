package com.evterel.utils;

import android.view.WindowManagerGlobal;

import com.evterel.TestSupport;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app's application as the tests run it (Robolectric takes "Test" + the manifest's application class when there is
 * one). After each test the server answers still on their way are handed to the screens and the test's windows are
 * closed: the order lists' one-second countdown refresh runs on after its screen, and a late answer or refresh that
 * laid out a view of the last test in the next test's start failed there (Robolectric has no ActivityThread yet).
 */
public class TestTyjApplication extends TyjApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        TestSupport.settle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }
}
