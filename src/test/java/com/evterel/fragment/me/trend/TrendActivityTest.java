/*
 * Tests the my-posts screen, starting with a post published through the server that must appear in
 * the list. Liking the post raises its count from 0 to 1 once the server confirms, and its comment
 * button opens the post detail with the blog id. A user with no posts instead gets a dialog
 * offering to publish, and confirming it opens the picture screen.
 */
package com.evterel.fragment.me.trend;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.artcircle.activity.ArtCircleDetailActivity;
import com.evterel.fragment.artcircle.activity.PicActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My posts (me hub → 我的动态): my art-circle posts, liking one, opening its comments; none: publish one. */
@RunWith(RobolectricTestRunner.class)
public class TrendActivityTest {

    @Test
    public void myPostsAreListedLikedAndOpened() throws Exception {
        Client me = signIn("写生客");
        // The post is created on the server directly, and its blogId is kept to compare with the
        // detail screen's extra.
        String blogId = me.post("/tyjserver/artc/publishBlog", "blogContent", "今日写生")
                .getJSONObject("data").getString("blogId");
        TrendActivity posts = open(TrendActivity.class, new Intent());
        View screen = posts.getWindow().getDecorView();
        waitForText(screen, "今日写生");
        TextView likes = posts.findViewById(R.id.tv_likes);
        // findViewById returns the first tv_likes on the screen, which is the single post's row
        // because this user has posted once.
        assertEquals("0", likes.getText().toString());
        posts.findViewById(R.id.btn_zan).performClick();
        // The count is checked only after the success toast, since it changes when the server
        // answers.
        waitFor("liked", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", likes.getText().toString());

        posts.findViewById(R.id.btn_comment).performClick();
        Intent detail = nextStarted(posts);
        assertEquals(ArtCircleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The server returns the blog id as a string while the detail screen gets it as an int
        // extra; 0 is the default should the extra be missing.
        assertEquals(Integer.parseInt(blogId), detail.getIntExtra("blogId", 0));
    }

    @Test
    public void withoutPostsItOffersToPublishOne() throws Exception {
        signIn("未发帖");
        TrendActivity posts = open(TrendActivity.class, new Intent());
        // The dialog appears after the empty list loads; the check for a tv_save view also makes
        // sure it is this offer and not some other dialog.
        waitFor("the publish offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_save) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        click(offer.getWindow().getDecorView(), "确定");
        assertEquals(PicActivity.class.getName(), nextStarted(posts).getComponent().getClassName());
    }
}
