/*
 * Robolectric tests of PersonActivity, a user's home page, and the screens reached from it. These
 * include the profile data, badges, following and fans lists, the work-set screen, the publish
 * screen, and an invitation to recommend. The tests expect the server to already hold users such
 * as 墨竹轩主 and their posts, sets and relations. Searching, scrolling, tapping a row and looking up
 * a user's id come from AttentionTest, and toast checks come from ArtCircleDetailTest. row() finds
 * the visible child that shows a text, and visitRecords() counts the server's usage records for
 * home-page visits.
 */
package com.evterel.fragment.artcircle.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.fragment.attention.AttentionTest.personFromSearch;
import static com.evterel.fragment.attention.AttentionTest.scrollTo;
import static com.evterel.fragment.attention.AttentionTest.tapRow;
import static com.evterel.fragment.attention.AttentionTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.fragment.artcircle.ArtCircleDetailTest;
import com.evterel.fragment.me.MeActivity;
import com.evterel.fragment.me.data.badge.MyBadge;
import com.evterel.fragment.me.message.MessageActivity;
import com.evterel.fragment.me.worksset.activity.OtherWorkActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A user's home page: profile, follow, work-set strip, posts, following and fans, recommendations. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

    @Test
    public void anotherUsersHomePageFollowSetsPostsFollowingAndFans() throws Exception {
        Client me = signIn("看主页的人");
        PersonActivity person = open(PersonActivity.class, personFromSearch("墨竹", "墨竹轩主"));
        // The work-set count in the header is the first sign that the page's data has arrived.
        waitForText(person.findViewById(R.id.ll_personal_homepage), "2件作品");
        ListView posts = person.findViewById(R.id.listview);
        waitFor("the posts", () -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
        // scrollTo brings the post into view; setSelection(0) then goes back to the top so the
        // header's texts are laid out for texts(person).
        assertTrue(texts(scrollTo(posts, "新画的风竹，请大家指正")).contains("新画的风竹，请大家指正"));
        posts.setSelection(0);
        List<String> shown = texts(person);
        // The list of shown texts is the failure message, so a miss prints what was on screen.
        assertTrue(shown.toString(), shown.contains("一竿瘦竹写清风") && shown.contains("竹石小品"));
        TextView fans = person.findViewById(R.id.tv_fans), follow = person.findViewById(R.id.tv_applyConcern);
        // "关注" means the viewer does not follow this user yet; the test waits for that before
        // tapping.
        waitFor("the relation", () -> "关注".equals(follow.getText().toString()));
        // Lets outstanding requests finish so the fans count read next is the settled one.
        settle();
        // The fans label is the number followed by "粉丝", for example "4   粉丝" gives 4; the
        // assertion below then expects "5   粉丝" with the same three spaces.
        int before = Integer.parseInt(fans.getText().toString().replace("粉丝", "").trim());

        person.findViewById(R.id.apply_button).performClick();
        ArtCircleDetailTest.toast("关注成功！");
        assertEquals("取消关注", follow.getText().toString());
        assertEquals((before + 1) + "   粉丝", fans.getText().toString());

        // Tapping a set by its name in the header opens OtherWorkActivity.
        click(person.findViewById(R.id.ll_personal_homepage), "竹石小品");
        Intent set = nextStarted(person);
        assertEquals(OtherWorkActivity.class.getName(), set.getComponent().getClassName());

        person.findViewById(R.id.tv_per_address).performClick();
        SomeOneDataActivity data = open(SomeOneDataActivity.class, nextStarted(person));
        waitForText(data.getWindow().getDecorView(), "杭州");
        assertTrue(texts(data).contains("墨竹轩主的资料"));
        person.findViewById(R.id.rl_huizhang).performClick();
        Intent badges = nextStarted(person);
        assertEquals(MyBadge.class.getName(), badges.getComponent().getClassName());
        // The badge screen gets the viewed user's id, looked up through the signed-in client, not
        // the viewer's own id.
        assertEquals(userId(me, "墨竹轩主"), badges.getStringExtra("userId"));

        person.findViewById(R.id.tv_concern).performClick();
        PersonConcernActivity following = open(PersonConcernActivity.class, nextStarted(person));
        waitForText(following.findViewById(R.id.listview_person_concern), "青山画友");
        assertEquals("墨竹轩主的关注", ((TextView) following.findViewById(R.id.tv_title)).getText().toString());
        // A row in the following list opens that user's home page.
        tapRow(following.findViewById(R.id.listview_person_concern), "青山画友");
        assertEquals(PersonActivity.class.getName(), nextStarted(following).getComponent().getClassName());

        fans.performClick();
        PersonFansActivity fansList = open(PersonFansActivity.class, nextStarted(person));
        ListView rows = fansList.findViewById(R.id.listview_person_fans);
        waitForText(rows, "看主页的人");
        assertTrue(texts(rows).contains("青山画友"));
        // row gives the index among the visible children, so getChildAt finds the row showing
        // 素心书法.
        View other = rows.getChildAt(row(rows, "素心书法"));
        // A visible follow icon on a fan's row means the viewer does not follow that fan; after a
        // tap it is hidden with GONE.
        assertEquals(View.VISIBLE, other.findViewById(R.id.iv_guanzhu).getVisibility());
        other.findViewById(R.id.iv_guanzhu).performClick();
        waitFor("followed", () -> other.findViewById(R.id.iv_guanzhu).getVisibility() == View.GONE);
        ArtCircleDetailTest.toast("关注成功！");
    }

    @Test
    public void ownEmptyHomePageLeadsToPublishing() throws Exception {
        signIn("新来的自己");
        MeActivity me = open(MeActivity.class, new Intent());
        me.findViewById(R.id.user_zhuye).performClick();
        // Counted after the tap but before the page opens, so the single record the opening adds
        // shows as +1.
        int visits = visitRecords();
        PersonActivity own = open(PersonActivity.class, nextStarted(me));
        assertEquals(visits + 1, visitRecords());
        waitForText(own.findViewById(R.id.ll_personal_homepage), "去发表动态");
        TestSupport.settle();
        assertTrue(texts(own).contains("去添加作品集"));
        // The follow button is hidden on the viewer's own page.
        assertEquals(View.GONE, own.findViewById(R.id.apply_button).getVisibility());
        // An empty own page offers a link to publish, which starts PicActivity.
        click(own.findViewById(R.id.ll_personal_homepage), "去发表动态");
        assertEquals(PicActivity.class.getName(), nextStarted(own).getComponent().getClassName());
    }

    @Test
    public void recommendAFriendFromAnInvitationOnlyOnce() throws Exception {
        Client me = signIn("被邀请推荐的人");
        Client friend = Client.register("求推荐的画友");
        // The friend asks for a recommendation by the viewer's phone number, and this shows up in
        // the viewer's messages as an invitation.
        friend.post("/tyjserver/bade/appPhoListToArt", "phone", me.phone, "badgeId", "1");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView invitations = messages.findViewById(R.id.lv_message);
        waitFor("the invitation", () -> invitations.getAdapter() != null && invitations.getAdapter().getCount() > 2);
        tapRow(invitations, "求推荐的画友");
        Intent invitation = nextStarted(messages);
        // The opened row's intent is marked as an invitation with type "yaoqing", which is what
        // makes the page show the recommend bar.
        assertEquals("yaoqing", invitation.getStringExtra("type"));

        PersonActivity person = open(PersonActivity.class, invitation);
        assertEquals(View.VISIBLE, person.findViewById(R.id.ll_app).getVisibility());
        person.findViewById(R.id.tui).performClick();
        ArtCircleDetailTest.toast("操作成功！");
        assertEquals("已推荐", ((TextView) person.findViewById(R.id.isTui)).getText().toString());

        // the same invitation opened again from a list shown before the answer
        PersonActivity again = open(PersonActivity.class, invitation);
        // The same intent opens a second page whose bar is still shown; answering there is refused
        // as expired, because the first answer already used the invitation.
        again.findViewById(R.id.noTui).performClick();
        ArtCircleDetailTest.toast("该消息已过期");
    }

    @Test
    public void tappingThePostListHeaderOpensNothing() throws Exception {
        Client me = signIn("点主页顶部的人");
        PersonActivity person = open(PersonActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PersonActivity.class).putExtra("id", userId(me, "墨竹轩主")));
        ListView posts = person.findViewById(R.id.listview);
        waitFor("the posts", () -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
        posts.setSelection(0);
        TestSupport.idle();
        // Clears what earlier steps started, so the null check below sees only what the header tap
        // starts.
        shadowOf(person).clearNextStartedActivities();
        // the header (the profile) is row 0 of the post list
        posts.performItemClick(posts.getChildAt(0), 0, 0);
        TestSupport.idle();
        // Nothing is started, since row 0 is the profile header and not a post.
        assertNull(shadowOf(person).getNextStartedActivity());
    }

    @Test
    public void fansListPulledDownAfterOpeningAFanStillShowsTheSameUsersFans() throws Exception {
        Client me = signIn("看粉丝列表的人");
        PersonFansActivity fansList = open(PersonFansActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PersonFansActivity.class).putExtra("userId", userId(me, "墨竹轩主")).putExtra("userName", "墨竹轩主"));
        ListView rows = fansList.findViewById(R.id.listview_person_fans);
        waitForText(rows, "素心书法");
        tapRow(rows, "青山画友");
        assertEquals(PersonActivity.class.getName(), nextStarted(fansList).getComponent().getClassName());
        // back on the list, the user pulls it down
        fansList.onRefresh();
        // Advances the clock two seconds so delayed refresh work runs before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        TestSupport.idle();
        // The list still holds 墨竹轩主's fans, such as 素心书法, not the fans of the user opened from it.
        assertTrue(texts(rows).toString(), texts(rows).contains("素心书法"));
    }

    /** A second home page opened from the first and closed again: a like on the first page shows on its own list. */
    @Test
    public void likeOnAHomePageAfterASecondOneWasClosedShowsOnIt() throws Exception {
        Client me = signIn("回到主页点赞的人");
        // Controllers let the test move each page through its lifecycle by hand.
        ActivityController<PersonActivity> first = Robolectric.buildActivity(PersonActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra("id", userId(me, "墨竹轩主"))).setup();
        ListView posts = first.get().findViewById(R.id.listview);
        waitFor("the posts", () -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
        settle();
        // Pausing the first page matches a second page opening over it.
        first.pause();
        ActivityController<PersonActivity> second = Robolectric.buildActivity(PersonActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra("id", userId(me, "青山画友"))).setup();
        settle();
        // The second page is closed fully before the first comes back.
        second.pause().stop().destroy();
        first.resume();
        // scrollTo brings the post into view, then row picks its visible child.
        View post = scrollTo(posts, "新画的风竹，请大家指正").getChildAt(row(posts, "新画的风竹，请大家指正"));
        TextView likes = post.findViewById(R.id.tv_likes);
        int before = Integer.parseInt(likes.getText().toString());
        post.findViewById(R.id.btn_zan).performClick();
        ArtCircleDetailTest.toast("点赞成功");
        // The like shows on the first page's own row once the server answers.
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
    }

    /** The usage records "进入个人主页" the server holds. */
    private static int visitRecords() throws Exception {
        // The data array is turned into JSON text and split on the record name with limit -1, so
        // trailing empty pieces are kept and k occurrences give k+1 pieces. For example,
        // "a进入个人主页b进入个人主页" splits into three pieces, so the count is 2.
        return new Client("").post("/test/table", "name", "behaviorRecords").getJSONArray("data").toString()
                .split("进入个人主页", -1).length - 1;
    }

    /**
     * Returns an index among the visible children, not an adapter position, so the row must be on
     * screen; otherwise it fails and lists what is shown.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}
