/*
 * Drives the discover tab of MainActivity under Robolectric against the server's seeded work sets
 * and artists. The tests browse the published sets, follow an artist and open that artist's works,
 * and check the header in both signed-in and signed-out states, including a sign-in that returns a
 * result to the tab. cellShowing scrolls a RecyclerView one position at a time to find a cell by
 * its text. pull fakes a drag gesture that triggers a refresh. Started screens are checked through
 * the Intents that nextStarted returns.
 */
package com.evterel.fragment.find.fragment;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evterel.TestSupport;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.find.activity.PersonPagerPicturesActivity;
import com.evterel.fragment.me.worksset.activity.OtherWorkActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The discover tab: its header, the published work sets, the artists and their works. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Builds and resumes MainActivity, switches to the discover tab, and lets the tab's posted
     * work run.
     */
    private static MainActivity discoverTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_discover).performClick();
        TestSupport.idle();
        return main;
    }

    /** Signed in, the discover tab shows the avatar and the published sets; a set opens. */
    @Test
    public void browsePublishedSetsAndOpenOne() throws Exception {
        signIn("发现者");
        MainActivity main = discoverTab();
        View tab = main.findViewById(R.id.fl_container);
        waitForText(tab, "山水小品");
        // When signed in, the header shows the avatar.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_headpicture).getVisibility());
        assertTrue(texts(tab).contains("城市写生"));
        RecyclerView grid = main.findViewById(R.id.can_content_view);
        View cell = cellShowing(grid, "山水小品");
        // The set's picture starts OtherWorkActivity with the set name in worksName. The name line
        // below it starts the owner's PersonActivity.
        cell.findViewById(R.id.iv_pic).performClick();
        Intent set = nextStarted(main);
        assertEquals(OtherWorkActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("山水小品", set.getStringExtra("worksName"));
        cell.findViewById(R.id.tv_albumname).performClick();
        assertEquals(PersonActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // a set another user makes in the me area shows after a pull, further down the pages
        TestSupport.Client.register("新来的画家").post("/tyjserver/workset/create", "name", "新作小集", "isOpen", "1");
        // Refreshes from the top before the new set is searched for further down.
        pull(main.findViewById(R.id.refresh));
        // Each try scrolls to the last item, then runs 1.1 s of main-looper time so the next page
        // can load. cellShowing then searches from the top and returns null until the set appears,
        // which makes waitFor retry.
        waitFor("the new set", () -> {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            return cellShowing(grid, "新作小集") != null;
        });
    }

    /** A user's pull down on the list, far enough to refresh it (the refresh starts a second later). */
    private static void pull(View layout) {
        // All events share the down time t, and each event time is t plus its y. Down at y 10,
        // then 19 moves from 60 to 960 in steps of 50, then up at 1000 at t + 1100. That is a
        // 990-pixel drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Runs 1.1 s of looper time after the release, so the delayed refresh starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The artists with their works; follow one; a work opens full screen. */
    @Test
    public void browseArtistsFollowOneAndViewTheirWorks() throws Exception {
        TestSupport.Client me = signIn("看画人");
        MainActivity main = discoverTab();
        click(main.findViewById(R.id.fl_container), "达人");
        RecyclerView list = main.findViewById(R.id.can_content_view);
        // Waits until the adapter exists and holds more than one item before searching the rows.
        waitFor("the artists", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        View row = cellShowing(list, "林墨");
        assertTrue(texts(row).contains("以墨写山"));
        View follow = row.findViewById(R.id.iv_attentions);
        follow.performClick();
        // The follow icon is hidden once the follow succeeds.
        waitFor("followed", () -> follow.getVisibility() == View.GONE);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The follow is also checked on the server: the artist listing, asked for with these
        // paging values, now reports the relation with the server's own key frindShip as focus.
        assertTrue(me.post("/tyjserver/character/getNewCharacter", "page", "1", "pageSize", "18", "wrtCount", "3")
                .toString().contains("\"frindShip\":\"focus\""));

        // the banner of featured artists opens one's page
        list.scrollToPosition(0);
        TestSupport.idle();
        // The banner view's first child is a ViewPager. A tap on its first page starts a
        // PersonActivity.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.sib_simple_usage)).getChildAt(0);
        waitFor("the banner", () -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        Intent featured = nextStarted(main);
        assertEquals(PersonActivity.class.getName(), featured.getComponent().getClassName());

        // Each artist row holds a grid of works. The first cell's image starts
        // PersonPagerPicturesActivity.
        GridView works = cellShowing(list, "林墨").findViewById(R.id.gv_pics);
        works.getChildAt(0).findViewById(R.id.iv_picone).performClick();
        Intent full = nextStarted(main);
        assertEquals(PersonPagerPicturesActivity.class.getName(), full.getComponent().getClassName());
        PersonPagerPicturesActivity pager = open(PersonPagerPicturesActivity.class, full);
        waitForText(pager.getWindow().getDecorView(), "秋山图");
        // turned, the screen is made anew with its pages
        PersonPagerPicturesActivity turned = Robolectric.buildActivity(PersonPagerPicturesActivity.class, full)
                .setup().recreate().get();
        waitForText(turned.getWindow().getDecorView(), "秋山图");
    }

    /** Signing in from the header's prompt comes back to the tab, which then shows the avatar. */
    @Test
    public void signingInFromTheHeaderShowsTheAvatarOnReturn() throws Exception {
        // The controller is kept so the lifecycle can be stepped by hand around the login.
        TestSupport.device();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.btn_discover).performClick();
        TestSupport.idle();
        click(main.findViewById(R.id.fl_container), "登录");
        Intent login = nextStarted(main);
        // Pause and stop, sign in, deliver RESULT_OK for the login Intent, then restart and
        // resume. This is the order of a return from the login screen. settle lets the refreshed
        // header draw before it is checked.
        controller.pause().stop();
        signIn("回到发现");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        controller.restart().resume();
        TestSupport.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_headpicture).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_login).getVisibility());
    }

    /** Without a user: the header offers to sign in, and following an artist asks for it first. */
    @Test
    public void signedOutTheHeaderAndFollowingAskToSignIn() {
        TestSupport.device();
        // Storing the string false under login_state in the data preferences is what leaves the
        // app signed out here.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("login_state", "false").commit();
        MainActivity main = discoverTab();
        click(main.findViewById(R.id.fl_container), "登录");
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main.findViewById(R.id.fl_container), "达人");
        RecyclerView list = main.findViewById(R.id.can_content_view);
        waitFor("the artists", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        cellShowing(list, "林墨").findViewById(R.id.iv_attentions).performClick();
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Following while signed out starts LoginActivity with needCallback set to true.
        assertTrue(login.getBooleanExtra("needCallback", false));
    }

    /** The cell whose texts include the text, scrolling down the list to it. */
    private static View cellShowing(RecyclerView list, String text) {
        // Scrolls to each adapter position in turn and checks the laid-out children after each
        // step, which takes up to one idle per item. It returns null rather than failing, so
        // callers inside waitFor can retry.
        for (int at = 0; at < list.getAdapter().getItemCount(); at++) {
            list.scrollToPosition(at);
            TestSupport.idle();
            View cell = visibleCell(list, text);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Checks only the children that are laid out at the current scroll.
     */
    private static View visibleCell(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }
}
