/*
 * Exercises the message hub and its per-kind lists against users made through the server. The
 * first test seeds a follow and an invitation. It checks the unread follow count, that an
 * invitation row opens the inviter's profile in invitation mode, and that a fresh hub hides the
 * count once the follow list has been read. Another test loads eleven invitations across two
 * pages, then replays a leave-and-return lifecycle and checks that no invitation is listed twice.
 * The last test reads a like, a comment and a collect made by another user, plus the operator's
 * welcome, in the kind-specific screens.
 */
package com.evterel.fragment.me.message;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.me.message.bean.InviteBean;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The message hub (me hub → 消息): unread counts by kind, invitations, and the notification lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MessageActivityTest {

    @Test
    public void hubCountsUnreadFollowsListsInvitationsAndReadingClearsTheCount() throws Exception {
        Client me = signIn("听雨");
        Client fan = Client.register("追光");
        // The fan follows me; this follow is what the unread count and the follow list show later.
        fan.post("/tyjserver/appUser/addFriend", "userId", me.userId);
        Client friend = Client.register("远山");
        // An invitation for badge 0109, addressed to my phone, becomes a row in the hub's list.
        friend.post("/tyjserver/bade/appPhoListToArt", "badgeId", "0109", "phone", me.phone);

        MessageActivity hub = open(MessageActivity.class, new Intent());
        View screen = hub.getWindow().getDecorView();
        waitForText(screen, "远山");
        waitForText(screen, "邀请你为TA推荐");
        // One unread follow, the fan's.
        assertEquals("1", ((TextView) hub.findViewById(R.id.tv_focuse_num)).getText().toString());
        ListView list = hub.findViewById(R.id.lv_message);
        // Position 1 is taken as the invitation row. The list's adapter is a HeaderViewListAdapter
        // (see invitations), so a header row comes before it.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent profile = nextStarted(hub);
        assertEquals(PersonActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries type yaoqing and the inviter's userId under id.
        assertEquals("yaoqing", profile.getStringExtra("type"));
        assertEquals(friend.userId, profile.getStringExtra("id"));

        click(screen, "关注");
        Intent follows = nextStarted(hub);
        assertEquals(FocuseMessage.class.getName(), follows.getComponent().getClassName());
        FocuseMessage list2 = open(FocuseMessage.class, follows);
        waitForText(list2.getWindow().getDecorView(), "追光");
        waitForText(list2.getWindow().getDecorView(), "关注了你");

        // A new hub loads the counts again. With the follow list read, the ll_focuse badge becomes
        // INVISIBLE.
        MessageActivity again = open(MessageActivity.class, new Intent());
        waitForText(again.getWindow().getDecorView(), "远山");
        waitFor("follow count cleared", () -> again.findViewById(R.id.ll_focuse).getVisibility() == View.INVISIBLE);
    }

    /** The invitations the hub's list holds, by id (one entry per row). */
    private static List<String> invitations(ListView list) {
        // Only a HeaderViewListAdapter is unwrapped. With no adapter yet, or any other kind, the
        // result is empty, which the size waits read as not loaded. Each item is cast to
        // InviteBean.Data.Lists, so any other item type throws ClassCastException.
        List<String> ids = new ArrayList<String>();
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                ids.add(((InviteBean.Data.Lists) rows.getItem(i)).id);
            }
        }
        return ids;
    }

    @Test
    public void backOnTheHubAfterTheSecondPageOfInvitationsNoneIsListedTwice() throws Exception {
        Client me = signIn("晚晴");
        Client friend = Client.register("远帆");
        // Eleven invitations fill a first page of ten and leave one for a second page, as the
        // waits for 10 and then 11 rows expect.
        for (int i = 0; i < 11; i++) {
            friend.post("/tyjserver/bade/appPhoListToArt", "badgeId", "0109", "phone", me.phone);
        }
        // A controller is kept so that the same activity instance can later be paused, stopped,
        // restarted and resumed.
        ActivityController<MessageActivity> hub = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup();
        settle();
        ListView list = hub.get().findViewById(R.id.lv_message);
        waitFor("the first page", () -> invitations(list).size() == 10);
        // the user scrolls to the end; the list asks for the next page after a second
        list.setSelection(list.getCount() - 2);
        // The clock advances 100 ms so the selection can take effect before the idle scroll state
        // is sent by hand. The list itself is the scroll listener here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next page is requested a second after the list goes idle, so the clock moves that
        // second forward before the wait for row eleven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the second page", () -> invitations(list).size() == 11);

        // a profile opened from the list, then back to the hub
        hub.pause().stop().restart().start().resume();
        // settle lets any reload started by resume finish before the rows are read.
        settle();
        List<String> ids = invitations(list);
        Set<String> distinct = new HashSet<String>(ids);
        // Equal sizes mean no id repeats, and the failure message lists the ids. For example, a
        // reload that appended page one again would give 21 ids with only 11 distinct.
        assertEquals(ids.toString(), distinct.size(), ids.size());
    }

    @Test
    public void likeCommentCollectAndSystemListsShowWhatOthersAndTheOperatorSent() throws Exception {
        Client me = signIn("松风");
        // The blog and album ids come back under data. The other user then likes and comments on
        // the blog and collects the album as artObjectType 1.
        String blogId = me.post("/tyjserver/artc/publishBlog", "blogContent", "春山")
                .getJSONObject("data").getString("blogId");
        String albumId = me.post("/tyjserver/arta/saveAlbum", "title", "秋色").getJSONObject("data").getString("albumId");
        Client other = Client.register("鹤鸣");
        other.post("/tyjserver/artc/like", "blogId", blogId);
        other.post("/tyjserver/artc/comment", "blogId", blogId, "content", "笔墨老到");
        other.post("/tyjserver/arta/artCollecting", "artObjectId", albumId, "artObjectType", "1");

        // SundryMessage shows likes or comments depending on messageType, dian for likes and ping
        // for comments.
        SundryMessage likes = open(SundryMessage.class, new Intent().putExtra("messageType", "dian"));
        waitForText(likes.getWindow().getDecorView(), "鹤鸣");
        waitForText(likes.getWindow().getDecorView(), "赞了你");
        SundryMessage comments = open(SundryMessage.class, new Intent().putExtra("messageType", "ping"));
        waitForText(comments.getWindow().getDecorView(), "笔墨老到");
        ShouMessage collects = open(ShouMessage.class, new Intent());
        waitForText(collects.getWindow().getDecorView(), "鹤鸣收藏了你的画册");

        // Nothing in this test sends the welcome, so the system list shows it for a freshly
        // signed-in user.
        SystemMessage system = open(SystemMessage.class, new Intent());
        waitForText(system.getWindow().getDecorView(), "欢迎来到艺术社区：在这里发布作品、结识艺友。");
    }
}
