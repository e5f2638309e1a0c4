/*
 * Drives a post's detail screen against the server. postBy registers an author whose new post
 * heads the feed, and openFirstPost opens the art tab and taps that post. Each test then signs in
 * a fresh user and works with comments and the emoji panel, follow and report from the pop menu,
 * deleting a post, or the likers list. Results are read back from the comment list, toasts, the
 * popup and started intents, mostly by polling, since the server answers asynchronously.
 */
package com.evterel.fragment.artcircle;

import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.ArtCircleDetailActivity;
import com.evterel.fragment.artcircle.activity.ArtUserZanActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.utils.refresh.ArtCircleLoadMoreListView;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A post's detail: comments and replies with the emoji panel, follow, report, delete, likers. */
@RunWith(RobolectricTestRunner.class)
public class ArtCircleDetailTest {

    /** A new post of a new user, which heads the feed. */
    static Client postBy(String nickName, String content) throws Exception {
        Client author = Client.register(nickName);
        author.post("/tyjserver/artc/publishBlog", "blogContent", content);
        return author;
    }

    /** The art tab, then a tap on the post heading the feed: the detail it starts. */
    static ArtCircleDetailActivity openFirstPost(String content) {
        MainActivity main = ArtCircleFeedTest.artTab();
        ArtCircleLoadMoreListView list = main.findViewById(R.id.artcircle);
        waitForText(list, content);
        // The newest post is tapped at position 1, because position 0 of this list isn't a post
        // row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ArtCircleDetailActivity detail = open(ArtCircleDetailActivity.class, nextStarted(main));
        waitForText(detail.findViewById(R.id.pinglunListView), content);
        return detail;
    }

    public static void toast(String text) {
        // Matches only the latest toast, so a later toast hides an earlier one that is still being
        // waited for.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void send(ArtCircleDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.et_pinglun)).append(text);
        detail.findViewById(R.id.rl_send).performClick();
    }

    /**
     * Returns the index among the attached rows; callers pass it as both child index and position,
     * and the two match while the list is scrolled to the top. On failure the message lists every
     * text seen.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @Test
    public void commentWithAFaceReplyAndDeleteOwnComment() throws Exception {
        Client author = postBy("评论作者", "求指点构图");
        // The author has only this post, so index 0 of their blog list is its blogId, which a
        // second user then comments on.
        String blogId = author.post("/tyjserver/artc/blogByUser", "userId", author.userId).getJSONObject("data")
                .getJSONArray("blogs").getJSONObject(0).getString("blogId");
        Client.register("路过的人").post("/tyjserver/artc/comment", "blogId", blogId, "content", "构图很稳");
        signIn("评论者");
        ArtCircleDetailActivity detail = openFirstPost("求指点构图");
        ListView comments = detail.findViewById(R.id.pinglunListView);
        waitForText(comments, "构图很稳");

        // Sending with an empty input is refused locally with a toast.
        detail.findViewById(R.id.rl_send).performClick();
        toast("评论不能为空！");

        // rl_post opens the face panel; later() lets it lay out before its first page's grid is
        // read.
        detail.findViewById(R.id.rl_post).performClick();
        ArtCircleFeedTest.later();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_tool).getVisibility());
        GridView faces = (GridView) ((android.support.v4.view.ViewPager) detail.findViewById(R.id.face_pager)).getChildAt(0);
        // Tapping face 0 inserts its bracketed code at the cursor.
        faces.performItemClick(null, 0, 0);
        EditText input = detail.findViewById(R.id.et_pinglun);
        String face = input.getText().toString();
        assertTrue(face, face.startsWith("["));
        send(detail, "很有意境");
        waitForText(comments, face + "很有意境");

        // Tapping someone else's comment turns the next send into a reply: the hint names that
        // user, and the list shows the reply with their name in front.
        comments.performItemClick(comments.getChildAt(row(comments, "构图很稳")), row(comments, "构图很稳"), 0);
        assertEquals("回复:路过的人", input.getHint().toString());
        send(detail, "同感");
        waitForText(comments, "回复路过的人:同感");

        // Tapping one's own comment asks to delete it instead, and confirming removes only that
        // row.
        int mine = row(comments, face + "很有意境");
        comments.performItemClick(comments.getChildAt(mine), mine, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positiveButton).performClick();
        toast("删除成功！");
        assertFalse(texts(comments).contains(face + "很有意境"));
        assertTrue(texts(comments).contains("构图很稳"));
    }

    @Test
    public void faceDeleteKeyInTheMiddleOfACommentRemovesTheWholeFace() throws Exception {
        postBy("删表情的作者", "远山淡影");
        signIn("删表情的人");
        ArtCircleDetailActivity detail = openFirstPost("远山淡影");
        detail.findViewById(R.id.rl_post).performClick();
        ArtCircleFeedTest.later();
        GridView faces = (GridView) ((android.support.v4.view.ViewPager) detail.findViewById(R.id.face_pager)).getChildAt(0);
        EditText input = detail.findViewById(R.id.et_pinglun);
        input.setText("好画");
        // The cursor goes after the first character, so the face lands between the two characters.
        input.setSelection(1);
        faces.performItemClick(null, 0, 0);
        assertTrue(input.getText().toString(), input.getText().toString().matches("好\\[.+\\]画"));
        // the panel's delete key, the cursor right after the face
        faces.performItemClick(null, faces.getCount() - 1, 0);
        // The whole bracketed face goes in one step; a single-character delete would leave part of
        // it behind.
        assertEquals("好画", input.getText().toString());
    }

    @Test
    public void followThenUnfollowTheAuthorAndReportThePost() throws Exception {
        postBy("被关注的作者", "今天画了荷花");
        signIn("关注者");
        ArtCircleDetailActivity detail = openFirstPost("今天画了荷花");
        View follow = detail.findViewById(R.id.iv_detail_attention);
        // The follow button gets its listener only once the author's state has loaded, so the test
        // waits for it.
        waitFor("the follow button", () -> follow.hasOnClickListeners());
        follow.performClick();
        toast("关注成功！");
        assertEquals(View.INVISIBLE, follow.getVisibility());

        detail.findViewById(R.id.iv_detail_pop).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.pop_cancel).performClick();
        toast("取消关注成功！");
        // Cancelling the follow from the pop menu makes the follow button visible again.
        assertEquals(View.VISIBLE, follow.getVisibility());

        detail.findViewById(R.id.iv_detail_pop).performClick();
        menu.findViewById(R.id.pop_report).performClick();
        toast("举报成功！");
    }

    @Test
    public void deleteOwnPostGoesBackToTheArtTab() throws Exception {
        Client me = signIn("删帖者");
        me.post("/tyjserver/artc/publishBlog", "blogContent", "这条要删掉");
        ArtCircleDetailActivity detail = openFirstPost("这条要删掉");
        detail.findViewById(R.id.iv_detail_pop).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // pop_delete is shown for the signed-in user's own post.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.pop_delete).getVisibility());
        menu.findViewById(R.id.pop_delete).performClick();
        Intent back = nextStarted(detail);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Deleting returns to MainActivity with the extra tab set to 3, the art tab.
        assertEquals(3, back.getIntExtra("tab", 0));
        MainActivity main = open(MainActivity.class, back);
        TestSupport.settle();
        // ArtCircleFragment.artList is static, so after the reload its head must no longer be the
        // deleted post.
        waitFor("the feed", () -> ArtCircleFragment.artList.size() > 0);
        assertFalse("这条要删掉".equals(ArtCircleFragment.artList.get(0).content));
    }

    @Test
    public void likersOfAPostAndFollowALiker() throws Exception {
        Client author = postBy("有人点赞", "小品一幅");
        String blogId = author.post("/tyjserver/artc/blogByUser", "userId", author.userId).getJSONObject("data")
                .getJSONArray("blogs").getJSONObject(0).getString("blogId");
        Client.register("点赞甲").post("/tyjserver/artc/like", "blogId", blogId);
        Client liker = Client.register("点赞乙");
        liker.post("/tyjserver/artc/like", "blogId", blogId);
        signIn("看点赞的人");
        ArtCircleDetailActivity detail = openFirstPost("小品一幅");
        GridView avatars = detail.findViewById(R.id.lv_touxiang);
        // Two users liked the post through the server, so the grid shows two avatars before the
        // viewer likes it.
        waitFor("liker avatars", () -> avatars.getAdapter() != null && avatars.getAdapter().getCount() == 2);

        // Liking as the signed-in viewer adds a third avatar.
        detail.findViewById(R.id.rl_zan).performClick();
        waitFor("three likers", () -> avatars.getAdapter().getCount() == 3);

        detail.findViewById(R.id.iv_detail_more).performClick();
        ArtUserZanActivity likers = open(ArtUserZanActivity.class, nextStarted(detail));
        ListView list = likers.findViewById(R.id.lv_art_zan);
        waitForText(list, "点赞乙");
        assertTrue(texts(list).contains("点赞甲"));
        View row = list.getChildAt(row(list, "点赞乙"));
        // Each liker row has its own follow button, which becomes INVISIBLE after a successful
        // follow.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_attention).getVisibility());
        row.findViewById(R.id.iv_attention).performClick();
        toast("关注成功！");
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_attention).getVisibility());

        // Tapping the avatar opens PersonActivity with the liker's userId in the extra "id".
        row.findViewById(R.id.iv_userIcon).performClick();
        Intent profile = nextStarted(likers);
        assertEquals(PersonActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(liker.userId, profile.getStringExtra("id"));
    }
}
