/*
 * Launches the app the way the launcher would, then follows each started intent by hand: first
 * WizardActivity, through its last page, then MainActivity. MainActivity must show HomeFragment
 * filled from the server. A second launch in the same test must go straight to MainActivity, so
 * the first pass has to leave behind whatever marks the guide as seen. Its own nextStarted, idle
 * and visibleTexts helpers poll the main looper against wall-clock timeouts.
 */
package com.evterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.TestSupport;
import com.evterel.fragment.homepage.fragment.HomeFragment;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, the way a user opens it: the manifest's launcher, on a first launch through the guide to
 * MainActivity's home tab, on a later launch straight there. Against the backend replacement (StubServerListener).
 * It prints what the home tab shows, so `mvn test -Dtest=AppStartTest` is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchGoesThroughTheGuideAndLaterLaunchesGoStraightToTheHomeTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start path runs with storage and phone-state permissions granted and a connected
        // Wi-Fi network reported.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Intent guide = nextStarted(launch(app));
        assertEquals(WizardActivity.class.getName(), guide.getComponent().getClassName());
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, guide).setup().get();
        ViewPager pager = wizard.findViewById(R.id.vp_wizard);
        // Jumps straight to the last page, then idles the looper so that page's views exist before
        // enterFromLastPage searches them.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        enterFromLastPage(pager);
        MainActivity main = showMain(nextStarted(wizard));
        System.out.println("Landed on MainActivity, home tab: " + visibleTexts(main.findViewById(R.id.fl_container)));

        // Same Application instance, so state stored during the first pass is still there for this
        // second launch.
        Intent later = nextStarted(launch(app));
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
    }

    @Test
    public void tappingTheTimeAreaTwiceOpensMainActivityOnce() throws Exception {
        TestSupport.device();
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        View time = welcome.findViewById(R.id.rl_time);
        // The time area only gets a click listener once the countdown runs. After two quick taps,
        // the first screen started must be MainActivity and the welcome screen must be finishing.
        TestSupport.waitFor("the countdown running", time::hasOnClickListeners);
        time.performClick();
        time.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    private static Activity launch(Application app) throws Exception {
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest, so
        // renaming the start activity needs no change here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest has a launcher", launcher);
        // asSubclass throws ClassCastException at once if the launcher entry isn't an Activity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, launcher).setup().get();
    }

    private static MainActivity showMain(Intent intent) throws Exception {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Polls for up to 10 s, idling the main looper every 50 ms, until the seeded headline
        // shows. On timeout it falls through to the asserts below, which then fail.
        long end = System.currentTimeMillis() + 10000;
        // the home tab is filled from the server's recommended news
        while (!visibleTexts(main.findViewById(R.id.fl_container)).contains("春季书画联展开幕")
                && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_container) instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.btn_home).isSelected());
        assertTrue(visibleTexts(main.findViewById(R.id.fl_container)).contains("春季书画联展开幕"));
        return main;
    }

    /** The guide ends on its last page: a fragment with an enter button, or a downloaded picture that is tapped. */
    private static void enterFromLastPage(ViewPager pager) {
        // Checks every attached page in child order, not only the current one; the first page with
        // a visible enter button or its own click listener wins. ViewPager keeps only nearby pages
        // attached, so the last page must already be the current item.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            View enter = page.findViewById(R.id.btn_wizard_enter);
            if (enter != null && enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
                return;
            }
            if (page.hasOnClickListeners()) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError("the guide's last page has no way in");
    }

    /**
     * Polls for up to 15 s. Idling first lets posted callbacks start the next screen, and
     * getNextStartedActivity consumes the intent, so each call returns a new one.
     */
    private static Intent nextStarted(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first collection of non-empty TextView texts. A view that isn't VISIBLE hides its
     * whole subtree, so text under a GONE or INVISIBLE parent is never collected.
     */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
