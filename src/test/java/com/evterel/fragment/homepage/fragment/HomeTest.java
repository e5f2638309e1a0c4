/*
 * Drives MainActivity under Robolectric and checks that the news list, the banner pager and the
 * tile grid each start the right screen with the right extras. The long test then pages the list
 * by letting a scroll come to rest near its end. It has a second client post a read of the first
 * article, then taps the home button twice and waits for that article's view count to grow by one.
 * The second test checks that a tap on the list header starts nothing. Both paging steps go
 * through scrollToTheEnd.
 */
package com.evterel.fragment.homepage.fragment;

import static com.evterel.TestSupport.device;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.evterel.TestSupport;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.homepage.activity.HelpActivity;
import com.evterel.fragment.homepage.activity.NewsActivity;
import com.evterel.fragment.homepage.activity.NewsDetailsActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The home feed: tiles, banners, the recommended news list with more pages, a refresh on a second tap. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeFeedOpensNewsTilesBannersLoadsMoreAndRefreshesOnASecondTap() throws Exception {
        device();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lv_newscenters);
        // Children only exist once the first page has loaded, so every later getChildAt depends on
        // this wait.
        waitForText(list, "春季书画联展开幕");
        // Child 0 is the header, so child 1 is the first article row. Its second text is the
        // view-count label, kept to build the expected label after the refresh.
        String viewed = texts(list.getChildAt(1)).get(1);

        // Position 1 is the first article, expected to be article 1001.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent article = nextStarted(main);
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1001", article.getStringExtra("newsId"));

        // Lets pending work finish so the banner pager has its pages before one is clicked.
        TestSupport.settle();
        // The banner view's first child is the ViewPager, and its child 0 is the page that gets
        // clicked.
        ViewPager banner = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.sib_simple_usage)).getChildAt(0);
        banner.getChildAt(0).performClick();
        Intent fromBanner = nextStarted(main);
        assertEquals("Y", fromBanner.getStringExtra("banner"));
        // Which of the three seeded articles the banner opens depends on the page shown, so any of
        // them is accepted.
        assertTrue(Arrays.asList("1001", "1002", "1003").contains(fromBanner.getStringExtra("newsId")));

        GridView tiles = main.findViewById(R.id.gv_home);
        // Grid positions 2 and 3 are expected to open the news screen and the help screen.
        tiles.performItemClick(tiles.getChildAt(2), 2, 0);
        assertEquals(NewsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tiles.performItemClick(tiles.getChildAt(3), 3, 0);
        assertEquals(HelpActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // the last recommended item is on the second page
        scrollToTheEnd(list);
        // The selection is repeated on every poll because a loaded page raises getCount, so each
        // try lays out the rows near the new end.
        waitFor("the second page", () -> {
            list.setSelection(list.getCount() - 2);
            return texts(list).contains("青年艺术季征稿");
        });

        // someone reads the first article; a second tap on the home tab refreshes the counts
        new TestSupport.Client("13000000000").post("/tyjserver/2017.2.6/news/singleNews", "newsId", "1001");
        // Back to the top, so that after the refresh child 1 is again the first article row.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.findViewById(R.id.btn_home).performClick();
        main.findViewById(R.id.btn_home).performClick();
        // The label is "浏览 " followed by the count, and its first three characters are the prefix:
        // "浏览 7" gives substring(3) = "7" and an expected "浏览 8".
        String more = "浏览 " + (Integer.parseInt(viewed.substring(3)) + 1);
        waitFor("the refreshed count", () -> texts(list.getChildAt(1)).contains(more));
    }

    @Test
    public void aTapOnTheHeaderAboveTheNewsOpensNoArticle() throws Exception {
        device();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lv_newscenters);
        waitForText(list, "春季书画联展开幕");

        // position 0 is the header (banner and tiles), not a news item
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Runs the queued work so that any start caused by the tap would show up before the check.
        TestSupport.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A user's scroll to the last item: it stops there (the list then asks for more after a second). */
    static void scrollToTheEnd(ListView list) {
        // Selects near the end so the last rows are laid out before the scroll is reported.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Idles a full second so the delayed request for more fires inside this helper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
