/*
 * Exercises the art-friend screens against server data set up by extra registered clients: follows
 * posted through addFriend, an invitee registered through the share registration path, and a
 * neighbour's posted location. Device services come from Robolectric: the nested Contacts provider
 * is registered under the contacts authority, the location manager gets a last known GPS fix, and
 * the clipboard is read back. One test holds the main thread while OkHttp's dispatcher drains, to
 * check that two unfollows in flight each remove their own row. The share sheet is found by
 * scanning every window's root view for the platform grid.
 */
package com.evterel.fragment.me.artfriend;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.find;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.artfriend.activity.ConcernActivity;
import com.evterel.fragment.me.artfriend.activity.FansActivity;
import com.evterel.fragment.me.artfriend.activity.PhoneFriendActivity;
import com.evterel.fragment.me.artfriend.activity.YQFriendsActivity;
import com.example.tyjcustom.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;

/** My art friends (me hub → 我的艺友): follows and unfollow, fans, adding friends from contacts, inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class ArtFriendTest {

    @Test
    public void followsListUnfollowsAndFansListShowsWhoFollowsMe() throws Exception {
        Client me = signIn("竹影");
        // Both users are followed, but only the second follows back, so the fans list should show
        // only that one.
        Client a = Client.register("甲乙丙"), b = Client.register("丁戊己");
        me.post("/tyjserver/appUser/addFriend", "userId", a.userId);
        me.post("/tyjserver/appUser/addFriend", "userId", b.userId);
        b.post("/tyjserver/appUser/addFriend", "userId", me.userId);

        MyArtFriendActivity friends = open(MyArtFriendActivity.class, new Intent());
        click(friends.getWindow().getDecorView(), "我的关注");
        ConcernActivity follows = open(ConcernActivity.class, nextStarted(friends));
        View screen = follows.getWindow().getDecorView();
        waitForText(screen, "甲乙丙");
        waitForText(screen, "丁戊己");
        click(screen, "关注"); // the first row's button
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor("unfollowed", () -> "取消关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        // != on two booleans is true when exactly one is true: one row is gone and the other
        // stays, whichever of the two was first.
        assertTrue(texts(screen).contains("甲乙丙") != texts(screen).contains("丁戊己"));

        click(friends.getWindow().getDecorView(), "我的粉丝");
        FansActivity fans = open(FansActivity.class, nextStarted(friends));
        waitForText(fans.getWindow().getDecorView(), "丁戊己");
    }

    /** Two unfollows confirmed before the first answer reaches the screen: each answer removes its own row. */
    @Test
    public void twoUnfollowsBeforeTheFirstAnswerRemoveBothRows() throws Exception {
        Client me = signIn("竹声");
        Client a = Client.register("庚辛壬"), b = Client.register("癸子丑");
        me.post("/tyjserver/appUser/addFriend", "userId", a.userId);
        me.post("/tyjserver/appUser/addFriend", "userId", b.userId);

        ConcernActivity follows = open(ConcernActivity.class, new Intent());
        View screen = follows.getWindow().getDecorView();
        waitForText(screen, "庚辛壬");
        waitForText(screen, "癸子丑");
        ListView list = follows.findViewById(R.id.listview_concern);
        // Both buttons are taken before any click, while the rows are still as first laid out.
        View first = list.getChildAt(0).findViewById(R.id.tv_guanzhu);
        View second = list.getChildAt(1).findViewById(R.id.tv_guanzhu);
        // The shared OkHttp client's dispatcher, used to tell when the first request has no
        // running or queued call left.
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        first.performClick();
        Dialog one = ShadowDialog.getLatestDialog();
        // The second dialog is opened before the first is confirmed, so both confirmations come
        // from the original rows.
        second.performClick();
        Dialog two = ShadowDialog.getLatestDialog();
        find(one.getWindow().getDecorView(), "确定").performClick();
        // The loop ends once the first request's network work is done. Its answer then waits on
        // the main looper, which this thread does not idle.
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
            Thread.sleep(10); // the first answer is waiting for the main thread, which the user still has
        }
        // Confirmed while the first answer's screen update is still pending: the case named in the
        // test's comment.
        find(two.getWindow().getDecorView(), "确定").performClick();
        // Runs both pending answers, each meant to remove its own row.
        settle();
        // The message prints the remaining texts if either name is still on screen.
        assertFalse(texts(screen).toString(), texts(screen).contains("庚辛壬") || texts(screen).contains("癸子丑"));
    }

    /** The host's contacts provider, holding one contact. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can set the number before the provider exists; query reads it each
         * time.
         */
        static String phone;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are whatever projection the caller asks for. addRow throws
            // IllegalArgumentException unless that projection has exactly two columns, filled with
            // a name and then the number.
            MatrixCursor c = new MatrixCursor(projection);
            // Every query, whatever its uri, selection or order, returns this single contact.
            c.addRow(new Object[] {"老同学", phone});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations change nothing and return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addFriendsInvitesAPhoneContactAndListsPeopleNearby() throws Exception {
        signIn("石泉");
        // Given with spaces, and expected on screen without them.
        Contacts.phone = "138 0000 1234";
        // Registered under ContactsContract.AUTHORITY, so contact queries made through the content
        // resolver reach this provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        AddFriendsAct add = open(AddFriendsAct.class, new Intent());
        click(add.getWindow().getDecorView(), "通讯录好友");
        PhoneFriendActivity contacts = open(PhoneFriendActivity.class, nextStarted(add));
        waitForText(contacts.getWindow().getDecorView(), "13800001234");
        ListView list = contacts.findViewById(R.id.lv_contacts);
        // Tapping the contact opens a confirmation, and confirming sends the invitation.
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor("invitation sent", () -> "已发送".equals(ShadowToast.getTextOfLatestToast()));

        Client near = Client.register("邻居画友");
        // The neighbour posts its coordinates first, so the search below has a user at a known
        // point.
        near.post("/tyjserver/appUser/searchNearBy", "lng", "120.1551", "lat", "30.2741");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The device sits 0.0049° east and 0.0019° north of the neighbour. That is about 471 m
        // east (0.0049 × 111195 × cos 30.27°) and 211 m north, giving √(471² + 211²) ≈ 516 m, the
        // distance expected on screen.
        here.setLongitude(120.1600);
        here.setLatitude(30.2760);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(add.getWindow().getDecorView(), "附近的人");
        AddNearbyFriendsAct nearby = open(AddNearbyFriendsAct.class, nextStarted(add));
        waitForText(nearby.getWindow().getDecorView(), "邻居画友");
        waitForText(nearby.getWindow().getDecorView(), "516m");
    }

    @Test
    public void inviteFriendsShowsInviteesCopiesTheLinkAndReachesTheShareSheet() throws Exception {
        Client me = signIn("新竹");
        // The invitee shares all but the first three digits with my phone, which keeps the two
        // numbers apart.
        Client invitee = new Client("137" + me.phone.substring(3));
        // The verification code is read from the data object of the sendVerify answer.
        String code = invitee.post("/tyjserver/appUser/sendVerify", "phone", invitee.phone)
                .getJSONObject("data").getString("code");
        // Registering with my userId makes the new user my invitee, so the invite screen should
        // list that user and a count of 1.
        invitee.post("/tyjserver/login/share_reg.jsp", "userId", me.userId, "phone", invitee.phone, "code", code,
                "password", "abc123", "nickName", "新芽");

        YQFriendsActivity invite = open(YQFriendsActivity.class, new Intent().putExtra("id", me.userId));
        View screen = invite.getWindow().getDecorView();
        waitForText(screen, "新芽");
        waitForText(screen, "1");
        click(screen, "复制邀请链接");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server base from the tyj.server property, the share registration
        // path, and my userId as the only parameter.
        assertEquals(System.getProperty("tyj.server") + "/tyjserver/login/share_reg.jsp?userId=" + me.userId,
                clip.getText().toString());

        click(screen, "立即邀请");
        GridView platforms = null;
        // The share sheet is not inside the activity's view, so each window root is searched and
        // the first grid found is kept.
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            platforms = platforms != null ? platforms : (GridView) root.findViewById(R.id.gv_foot);
        }
        // Position 0 with a null view; the test expects the toast saying the share service is
        // unavailable.
        platforms.performItemClick(null, 0, 0);
        assertEquals("分享服务不可用", ShadowToast.getTextOfLatestToast());
    }
}
