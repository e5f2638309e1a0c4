/*
 * Checks BaseActivity's contract through Screen, a minimal subclass that records its hooks.
 * onCreate must call initVariables, initViews and loadData in that order. isWindowLocked answers
 * false on the first call and true on a repeat, and is free again once 600 ms of looper time pass.
 * initPublishedDatas fills the first-level work categories plus a map from each one to its
 * non-empty second-level names.
 */
package com.evterel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Public and static so Robolectric can build it. Each hook appends its name to calls, so the
     * call order can be compared as one string.
     */
    public static class Screen extends BaseActivity {
        final List<String> calls = new ArrayList<String>();

        @Override
        protected void initVariables() {
            calls.add("initVariables");
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
            calls.add("initViews");
        }

        @Override
        protected void loadData() {
            calls.add("loadData");
        }
    }

    @Test
    public void hooksRunInOrderAndQuickSecondClicksAreIgnored() {
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        assertEquals("[initVariables, initViews, loadData]", screen.calls.toString());

        // The first call takes the lock and reports unlocked; the second, made at the same looper
        // time, finds it taken.
        assertFalse(screen.isWindowLocked());
        assertTrue(screen.isWindowLocked());
        // Advancing the looper clock by 600 ms releases the lock again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(screen.isWindowLocked());
    }

    @Test
    public void workCategoriesHaveSecondLevels() {
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        screen.initPublishedDatas();
        assertArrayEquals(new String[]{"国画", "书法", "其他"}, screen.mProvinceDatas);
        for (String first : screen.mProvinceDatas) {
            assertTrue(first, screen.mCitisDatasMap.get(first).length > 0);
        }
        assertEquals("花鸟", screen.mCitisDatasMap.get("国画")[1]);
        assertEquals("隶书", screen.mCitisDatasMap.get("书法")[3]);
    }
}
