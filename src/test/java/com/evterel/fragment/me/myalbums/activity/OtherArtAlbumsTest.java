/*
 * Tests browsing another user's art albums and the full-screen slideshow
 * ShowPagerPicturesActivity2. Library makes a registered painter's albums and works, the viewer
 * signs in, and screens are opened with the painter's ids. The checks cover: hidden albums stay
 * out of the list; the slideshow plays the album's music; following and collecting work on the
 * cover page and on picture pages; sharing; the pages are rebuilt after recreate; a list for a
 * user with no albums shows nothing of the previous user's. Further checks cover the refusals for
 * a signed-out viewer and for following one's own album.
 */
package com.evterel.fragment.me.myalbums.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.device;
import static com.evterel.TestSupport.idle;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.find.activity.ShareCollActivity;
import com.example.tyjcustom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Another user's art albums (画册 on their home page) and the full-screen slideshow of one. */
@RunWith(RobolectricTestRunner.class)
public class OtherArtAlbumsTest {

    /**
     * Library.album always sets music 7001, so this is the track every slideshow here should load.
     */
    private final String track = System.getProperty("tyj.server") + "/tyjserver/music/7001.wav";

    @Before
    public void theAlbumsMusicPlays() {
        // This runs before each test because ShadowMediaPlayer needs the media info registered
        // before playback. The track is 500 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * Their public albums only; a cell opens the slideshow: its music plays, the cover page follows, collects
     * and shares (stand-in), a picture page collects and shares.
     */
    @Test
    public void browseAnotherUsersAlbumsThenFollowAndCollectOne() throws Exception {
        Client painter = Client.register("画家老周");
        String shown = Library.album(painter, "山居图", Library.signedWork(painter, "山居", "2018-05-01"));
        String hidden = Library.album(painter, "草稿");
        // updateAlbum with showFlag 0 hides the second album, which must stay out of the viewer's
        // list.
        painter.post("/tyjserver/arta/updateAlbum", "albumId", hidden, "title", "草稿", "showFlag", "0");
        signIn("看画册");
        // The sign-in's started screens are drained so that nextStarted only sees screens opened
        // from the painter's home page.
        Library.startedNothingYet();

        PersonActivity home = open(PersonActivity.class, new Intent().putExtra("id", painter.userId));
        waitForText(home.findViewById(R.id.tv_username), "画家老周");
        home.findViewById(R.id.tv_user_albums).performClick();
        LookUserAlbumsActivity albums = open(LookUserAlbumsActivity.class, nextStarted(home));
        View list = albums.findViewById(R.id.lv_album);
        waitForText(list, "山居图");
        assertEquals("画家老周的画册", texts(albums.findViewById(R.id.tv_name)).get(0));
        assertFalse(texts(list).contains("草稿"));

        click(list, "山居图");
        Intent slideshow = nextStarted(albums);
        // The album cell passes its album's id to the slideshow.
        assertEquals(shown, slideshow.getStringExtra("albumId"));
        ShowPagerPicturesActivity2 show = open(ShowPagerPicturesActivity2.class, slideshow);
        View screen = show.getWindow().getDecorView();
        waitForText(screen, "关注 0");
        assertEquals(DataSource.toDataSource(track), shadowOf(ShowPagerPicturesActivity2.player.mediaPlayer).getDataSource());

        // The follow label carries the follower count: 关注 0 before the tap and 已关注 1 after it.
        click(screen, "关注 0");
        waitForText(screen, "已关注 1");
        // The cover's collect label is read from tv_cover_collect and clicked by that text.
        click(screen, texts(show.findViewById(R.id.tv_cover_collect)).get(0));
        waitForText(screen, "已收藏 1");
        assertTrue(texts(screen).contains("画家老周"));
        assertTrue(texts(screen).contains("山居图的描述"));

        ViewPager pager = show.findViewById(R.id.vp_viewPager);
        pager.getChildAt(0).findViewById(R.id.iv_share).performClick();
        GridView platforms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gv_foot);
        // Position 0 of the platform grid is answered with a toast that the share service is
        // unavailable.
        platforms.getOnItemClickListener().onItemClick(platforms, null, 0, 0);
        assertEquals("分享服务不可用", ShadowToast.getTextOfLatestToast());

        // Item 1 is the first picture after the cover. idle lets the pager lay it out before it is
        // looked for.
        pager.setCurrentItem(1);
        idle();
        // The pager's children are not ordered by item index, so the picture page is found by its
        // text.
        View picture = page(pager, "山居");
        click(picture, "收藏 0");
        waitForText(picture, "已收藏 1");
        picture.findViewById(R.id.iv_share).performClick();
        // Sharing a picture starts ShareCollActivity with the work's name as collName.
        Intent share = nextStarted(show);
        assertEquals(ShareCollActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("山居", share.getStringExtra("collName"));

        // turned, the screen is made anew with its pages
        ActivityController<ShowPagerPicturesActivity2> turned = Robolectric.buildActivity(ShowPagerPicturesActivity2.class, slideshow).setup();
        waitForText(turned.get().getWindow().getDecorView(), "山居");
        // recreate rebuilds the screen as a configuration change does, and the picture pages have
        // to appear again.
        waitForText(turned.recreate().get().getWindow().getDecorView(), "山居");
    }

    /** One user's albums, then another user's who has none: the first one's albums and name are gone. */
    @Test
    public void anotherUsersAlbumsAfterOnesWithAlbums() throws Exception {
        Client painter = Client.register("画家老陈");
        Library.album(painter, "江雪图", Library.signedWork(painter, "江雪", "2017-01-01"));
        Client novice = Client.register("新手小白");
        signIn("看画册");
        LookUserAlbumsActivity albums = open(LookUserAlbumsActivity.class, new Intent().putExtra("userId", painter.userId));
        waitForText(albums.findViewById(R.id.lv_album), "江雪图");

        // A second screen for a user without albums must show neither the first painter's album
        // nor their name, so nothing carries over from the previous screen.
        albums = open(LookUserAlbumsActivity.class, new Intent().putExtra("userId", novice.userId));
        assertFalse(texts(albums.findViewById(R.id.lv_album)).contains("江雪图"));
        assertFalse(texts(albums).contains("画家老陈的画册"));
    }

    /** The pager's page showing the text. */
    private static View page(ViewPager pager, String text) {
        // Only pages the pager has already created are scanned. A page not laid out yet is missed,
        // and the search ends in the AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i)).contains(text)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + text);
    }

    /** Signed out, 关注 asks for sign-in; one's own album can't be followed. */
    @Test
    public void slideshowAsksForSignInAndRefusesFollowingOnesOwnAlbum() throws Exception {
        Client painter = Client.register("画家小吴");
        String albumId = Library.album(painter, "竹林", Library.signedWork(painter, "竹", "2016-01-01"));
        // Writing login_state false into the data preferences makes the slideshow treat the viewer
        // as signed out.
        device().getSharedPreferences("data", 0).edit().putString("login_state", "false").commit();
        ShowPagerPicturesActivity2 show = open(ShowPagerPicturesActivity2.class, new Intent().putExtra("albumId", albumId));
        waitForText(show.getWindow().getDecorView(), "关注 0");
        click(show.getWindow().getDecorView(), "关注 0");
        // Following while signed out starts the login screen along with the sign-in toast.
        assertEquals(LoginActivity.class.getName(), nextStarted(show).getComponent().getClassName());
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        // Signed in as the painter, who owns the album being shown.
        signIn(painter);
        Library.startedNothingYet();
        show = open(ShowPagerPicturesActivity2.class, new Intent().putExtra("albumId", albumId));
        waitForText(show.getWindow().getDecorView(), "关注 0");
        click(show.getWindow().getDecorView(), "关注 0");
        // The owner's follow tap is refused with a toast and no follow is made.
        assertEquals("您不能关注自己的画册", ShadowToast.getTextOfLatestToast());
    }
}
