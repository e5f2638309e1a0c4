/*
 * Robolectric tests that drive MainActivity's art-circle tab against the server the TestSupport
 * helpers talk to. They cover the first page, paging on scrolling to the end, pull-to-refresh,
 * like and unlike, sharing a post through a popup, and the usage record sent on leaving the tab.
 * main() seeds a preference before building the activity, artTab() builds on it by tapping the
 * tab, and later() advances the main looper's clock. Assertions read ArtCircleFragment.artList, a
 * static list, so they see whatever feed the fragment last stored.
 */
package com.evterel.fragment.artcircle;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.evterel.TestSupport;
import com.evterel.activity.MainActivity;
import com.evterel.utils.refresh.ArtCircleLoadMoreListView;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The art-circle tab: the paged feed, like and unlike, share a post. */
@RunWith(RobolectricTestRunner.class)
public class ArtCircleFeedTest {

    /** MainActivity as the splash leaves the app (WelComeActivity sets the cache state the art tab reads). */
    static MainActivity main() {
        // Written before buildActivity so the value is already in place when the activity and its
        // tabs are created.
        RuntimeEnvironment.getApplication().getSharedPreferences("mAcache", Context.MODE_PRIVATE).edit()
                .putString("mAcache_state", "yes").commit();
        // setup() takes the activity through create, start and resume, so the returned activity is
        // on screen with its views laid out.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity on the art-circle tab (the tab's button tapped). */
    static MainActivity artTab() {
        MainActivity main = main();
        main.findViewById(R.id.btn_art_circle).performClick();
        // Lets work posted by the tab switch run before the caller looks at the tab's views.
        TestSupport.idle();
        return main;
    }

    static void later() {
        // Moves the paused main looper's clock forward two seconds, running every runnable posted
        // with a delay up to then; a plain idle would leave delayed posts waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void feedPagesLoadsMoreAndRefreshes() throws Exception {
        TestSupport.device();
        MainActivity main = artTab();
        ArtCircleLoadMoreListView list = main.findViewById(R.id.artcircle);
        // ten posts between the header (unread notifications) and the footer (load more)
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12
                && list.getChildCount() > 1);
        // the user scrolls to the end of the list
        for (int i = 0; i < 100 && (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1
                || list.getChildAt(list.getChildCount() - 1).getBottom() > list.getHeight()); i++) {
            // Half a list height per step; the loop ends once the last adapter position is visible
            // and its bottom fits inside the list. The cap of 100 steps stops a list that never
            // reaches the end from spinning forever. The expected count of 12 is ten posts plus
            // the header and the footer.
            list.scrollListBy(list.getHeight() / 2);
        }
        // The scroll calls do not report a state change, so the idle state is delivered to the
        // list by hand with the list already at its end.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        later();
        // More than ten entries means a second page was appended after the first ten.
        waitFor("the second page", () -> ArtCircleFragment.artList.size() > 10);
        assertTrue(ArtCircleFragment.artList.get(ArtCircleFragment.artList.size() - 1).content.length() > 0);

        // another user posts; the user pulls the list down
        TestSupport.Client.register("新来的画友").post("/tyjserver/artc/publishBlog", "blogContent", "刚加入艺术圈");
        // The private mListener field of SwipeRefreshLayout holds the OnRefreshListener the app
        // registered; reading it by reflection runs a refresh without faking a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.mSwipeRefreshLayout))).onRefresh();
        later();
        waitFor("the refreshed first page", () -> "刚加入艺术圈".equals(ArtCircleFragment.artList.get(0).content));
        // Exactly ten after refresh shows the list was replaced by a fresh first page, not
        // appended to the twenty-odd entries already loaded.
        assertEquals(10, ArtCircleFragment.artList.size());
    }

    @Test
    public void likeThenUnlikeAPost() throws Exception {
        ArtCircleDetailTest.postBy("被点赞的人", "新画的风竹");
        signIn("点赞者");
        MainActivity main = artTab();
        ArtCircleLoadMoreListView list = main.findViewById(R.id.artcircle);
        waitForText(list, "新画的风竹");
        // Child 0 is the header, so child 1 is the first post.
        View row = list.getChildAt(1);
        TextView likes = row.findViewById(R.id.tv_likes);
        int before = Integer.parseInt(likes.getText().toString());
        row.findViewById(R.id.btn_zan).performClick();
        // The count is checked only after the click has been answered; before is 0 here, so the
        // text should read 1.
        waitFor("liked", () -> likes.getText().toString().equals(String.valueOf(before + 1)));
        // artList index 0 is the post shown in child 1.
        assertEquals("yes", ArtCircleFragment.artList.get(0).like);
        assertEquals(0, before);
        row.findViewById(R.id.btn_zan).performClick();
        // A second tap on the same button unlikes, taking the count back to before.
        waitFor("unliked", () -> likes.getText().toString().equals(String.valueOf(before)));
    }

    @Test
    public void shareAPostToWeChatFriends() throws Exception {
        ArtCircleDetailTest.postBy("被分享的人", "雨后竹林");
        TestSupport.device();
        MainActivity main = artTab();
        ArtCircleLoadMoreListView list = main.findViewById(R.id.artcircle);
        waitForText(list, "雨后竹林");
        list.getChildAt(1).findViewById(R.id.btn_share).performClick();
        TestSupport.idle();
        // The share button opens a popup window; its content view holds the targets, and the
        // friends icon is the one tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_friends_icon).performClick();
        Intent share = nextStarted(main);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries shareType "blogShare", the same value the publish screen uses.
        assertEquals("blogShare", share.getStringExtra("shareType"));
    }

    @Test
    public void leavingTheArtTabSendsAUsageRecord() throws Exception {
        signIn("统计用户");
        MainActivity main = artTab();
        // Tapping the home tab stops the art tab, which triggers the usage record.
        main.findViewById(R.id.btn_home).performClick();
        TestSupport.idle();
        // the record goes to the admin server when the art tab stops; the code logs the answer
        waitFor("the usage record answered", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserBehaviorUtils")) {
                // A log item's msg can be null, so it is checked before contains.
                if (item.msg != null && item.msg.contains("success")) {
                    return true;
                }
            }
            return false;
        });
        // the home tab's own requests, which the shared usage-record queue now answers before, land in this test
        TestSupport.settle();
    }
}
