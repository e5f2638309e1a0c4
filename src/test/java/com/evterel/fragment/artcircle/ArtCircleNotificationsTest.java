/*
 * One Robolectric test follows art-circle notifications from start to finish. A signed-in user
 * publishes a post, and a second registered client likes it and comments on it through the server
 * API. MainActivity then shows the badge, and the art tab shows the count. Opening the
 * notification list hides the count, a row opens the post's detail screen, a fresh MainActivity
 * reads the count back as zero, and the list is cleared through a confirm dialog.
 */
package com.evterel.fragment.artcircle;

import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.ArtCircleDetailActivity;
import com.evterel.fragment.artcircle.activity.ArtGetInformation;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Art-circle notifications: made by other users' likes and comments, counted by the badge, cleared. */
@RunWith(RobolectricTestRunner.class)
public class ArtCircleNotificationsTest {

    @Test
    public void othersLikeAndCommentBadgeShowsTheCountAndOpeningClearsIt() throws Exception {
        Client me = signIn("被通知的人");
        me.post("/tyjserver/artc/publishBlog", "blogContent", "我的第一幅山水");
        // The new user has only this one post, so the first entry of blogByUser is it.
        String blogId = me.post("/tyjserver/artc/blogByUser", "userId", me.userId).getJSONObject("data")
                .getJSONArray("blogs").getJSONObject(0).getString("blogId");
        Client fan = Client.register("热心画友");
        fan.post("/tyjserver/artc/like", "blogId", blogId);
        fan.post("/tyjserver/artc/comment", "blogId", blogId, "content", "山势很好");

        MainActivity main = ArtCircleFeedTest.main();
        // MainActivity.artred is a static view, so the test reads the badge without going through
        // main.
        waitFor("the art-circle badge", () -> MainActivity.artred.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_art_circle).performClick();
        TestSupport.idle();
        // Opening the tab hides the badge with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, MainActivity.artred.getVisibility());
        TextView count = main.findViewById(R.id.art_message_num);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_art_message).getVisibility());
        // Two notifications: one like and one comment.
        assertEquals("2", count.getText().toString());

        main.findViewById(R.id.ll_artnews).performClick();
        // The message row is hidden as soon as it is tapped, before the list screen is opened.
        assertEquals(View.GONE, main.findViewById(R.id.rl_art_message).getVisibility());
        ArtGetInformation news = open(ArtGetInformation.class, nextStarted(main));
        ListView list = news.findViewById(R.id.lv_art_information);
        waitForText(list, "山势很好");
        assertTrue(texts(list).contains("热心画友"));
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = nextStarted(news);
        assertEquals(ArtCircleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The server returns blogId as a string, but the detail intent carries an int extra, so it
        // is parsed to compare; 0 is the default when the extra is missing.
        assertEquals(Integer.parseInt(blogId), detail.getIntExtra("blogId", 0));

        MainActivity later = ArtCircleFeedTest.main();
        // A second MainActivity queries the count again; the default of -1 tells "not yet written"
        // apart from the expected 0.
        waitFor("the badge answer", () -> later.getSharedPreferences("data", 0).getInt("JGartNum", -1) == 0);
        assertEquals(View.INVISIBLE, MainActivity.artred.getVisibility());

        news.findViewById(R.id.index_delect).performClick();
        // Clearing asks first; the dialog's positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        ArtCircleDetailTest.toast("清空成功！");
        // After clearing, the list shows no rows.
        assertEquals(0, list.getAdapter().getCount());
    }
}
