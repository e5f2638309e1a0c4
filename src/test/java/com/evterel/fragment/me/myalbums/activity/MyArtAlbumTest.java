/*
 * Tests the owner's view of one art album and the screens around it. Library makes the albums and
 * signed works before each screen opens. The album menu is a separate LookOneAlbumMenuActivity: an
 * item is clicked there and the menu's RESULT_OK is replayed to the album, in that order. The menu
 * helper does this for LookOneAlbumActivity, and the empty-album screen does it inline. The tests
 * cover copying a share link, changing the album's music and hearing it in the picture pager,
 * removing works down to the empty-album screen and adding one back, and managing an album that
 * never had works.
 */
package com.evterel.fragment.me.myalbums.activity;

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
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.find.activity.CreateArtAlbum;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** One of my art albums (LookOneAlbumActivity, from an album of 我的画册) with its menu, works and pictures. */
@RunWith(RobolectricTestRunner.class)
public class MyArtAlbumTest {

    /** The album's header and works; 分享 → 复制链接; 编辑画册信息 → 音乐 picks a track → 保存; a work opens the pager with that music. */
    @Test
    public void viewMyAlbumShareEditItsMusicAndPageThroughIt() throws Exception {
        // This is the track the pager should play in the end: 7002, the one chosen in the music
        // picker below.
        String track = System.getProperty("tyj.server") + "/tyjserver/music/7002.wav";
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it. Both the album's starting music 7001 and the chosen 7002 get an entry 500 ms long
        // with no preparation delay.
        for (String id : new String[] {"7001", "7002"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("tyj.server")
                    + "/tyjserver/music/" + id + ".wav"), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        Client me = signIn("画册主人");
        String albumId = Library.album(me, "春山", Library.signedWork(me, "远山", "2020-03-01"),
                Library.signedWork(me, "近水", "2020-03-02"));
        // The screens started by the sign-in are drained, so nextStarted below sees only screens
        // this test triggers.
        Library.startedNothingYet();
        LookOneAlbumActivity album = open(LookOneAlbumActivity.class, new Intent().putExtra("albumId", albumId));
        ListView list = album.findViewById(R.id.lv_album);
        waitForText(list, "春山");
        assertTrue(texts(list).contains("0"));

        menu(album, "分享");
        GridView platforms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gv_foot);
        // Position 5 of the platform grid is the copy-link entry, as the toast and clipboard
        // checks that follow confirm.
        platforms.getOnItemClickListener().onItemClick(platforms, null, 5, 5);
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) album.getSystemService(Activity.CLIPBOARD_SERVICE);
        // Only the end of the link is checked, the album page path with this album's id. The host
        // comes from the server address.
        assertTrue(clip.getText().toString().endsWith("/tyjserver/swiper/album.jsp?albumId=" + albumId));

        menu(album, "编辑画册信息");
        CreateArtAlbum edit = open(CreateArtAlbum.class, nextStarted(album));
        // Library.album sets music 7001, and the edit screen shows that track's name. Tapping the
        // name opens the music picker.
        click(edit.getWindow().getDecorView(), "春江花月夜");
        Intent choose = nextStarted(edit);
        AlbumSelectMusicActivity music = open(AlbumSelectMusicActivity.class, choose);
        waitForText(music.getWindow().getDecorView(), "高山流水");
        click(music.getWindow().getDecorView(), "高山流水");
        click(music.getWindow().getDecorView(), "使用");
        // The picker finishes with sendmusicId in its result. Replaying that result to the edit
        // screen is what changes the music before saving.
        Intent chosen = shadowOf(music).getResultIntent();
        assertEquals("7002", chosen.getStringExtra("sendmusicId"));
        shadowOf(edit).receiveResult(choose, Activity.RESULT_OK, chosen);
        click(edit.getWindow().getDecorView(), "保存");
        waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // Reopened so the works and the saved music are loaded anew.
        album = open(LookOneAlbumActivity.class, new Intent().putExtra("albumId", albumId));
        ListView again = album.findViewById(R.id.lv_album);
        waitForText(again, "春山");
        // Child 0 is the album header, so more than one child means the works row has been laid
        // out.
        waitFor("the works", () -> again.getChildCount() > 1);
        GridView works = again.getChildAt(1).findViewById(R.id.gv_pictures);
        // Tapping the second work, 近水, opens the pager on that work.
        works.performItemClick(works.getChildAt(1), 1, 1);
        AlbumPagerPicturesActivity pager = open(AlbumPagerPicturesActivity.class, nextStarted(album));
        assertTrue(texts(pager).contains("近水"));
        // The pager's static player has to be on the newly chosen 7002 and not the original 7001.
        assertEquals(DataSource.toDataSource(track), shadowOf(AlbumPagerPicturesActivity.player.mediaPlayer).getDataSource());
        // turned, the screen is made anew with its pages
        assertTrue(texts(Robolectric.buildActivity(AlbumPagerPicturesActivity.class, pager.getIntent())
                .setup().recreate().get()).contains("近水"));
    }

    /** 管理作品 → tick a work → 移出; removing the last one leads to the empty album page; 添加作品 puts one back. */
    @Test
    public void removeWorksUntilEmptyThenAddOneBack() throws Exception {
        Client me = signIn("整理画册");
        String albumId = Library.album(me, "秋水", Library.signedWork(me, "芦苇", "2020-09-01"),
                Library.signedWork(me, "孤舟", "2020-09-02"));
        Library.startedNothingYet();
        LookOneAlbumActivity album = open(LookOneAlbumActivity.class, new Intent().putExtra("albumId", albumId));
        waitForText(album.findViewById(R.id.lv_album), "秋水");
        menu(album, "管理作品");
        Intent remove = nextStarted(album);
        assertEquals("秋水", remove.getStringExtra("title"));

        // The first removal leaves one of the two works, so the screen goes back to the ordinary
        // album screen.
        RemoveWorksActivity removing = tickFirstAndTap(open(RemoveWorksActivity.class, remove), "移出");
        waitFor("removed", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LookOneAlbumActivity.class.getName(), nextStarted(removing).getComponent().getClassName());

        // Reopening the same remove intent and removing the last work leads instead to
        // LookOneAlbumEmptyActivity.
        removing = tickFirstAndTap(open(RemoveWorksActivity.class, remove), "移出");
        Intent empty = nextStarted(removing);
        assertEquals(LookOneAlbumEmptyActivity.class.getName(), empty.getComponent().getClassName());
        LookOneAlbumEmptyActivity emptyAlbum = open(LookOneAlbumEmptyActivity.class, empty);
        assertTrue(texts(emptyAlbum).contains("秋水"));
        emptyAlbum.findViewById(R.id.iv_menu).performClick();
        Intent menu = nextStarted(emptyAlbum);
        click(open(LookOneAlbumMenuActivity.class, menu).getWindow().getDecorView(), "分享");
        shadowOf(emptyAlbum).receiveResult(menu, Activity.RESULT_OK, null);
        // Sharing from the empty album only shows this toast.
        assertEquals("您还未添加作品！", ShadowToast.getTextOfLatestToast());

        // The add-works label is read from tv_addwork and then clicked by that text, so its
        // wording is not written into the test.
        click(emptyAlbum.getWindow().getDecorView(), texts(emptyAlbum.findViewById(R.id.tv_addwork)).get(0));
        MoveToAlbumActivity add = open(MoveToAlbumActivity.class, nextStarted(emptyAlbum));
        ListView works = add.findViewById(R.id.lv_listview);
        waitForText(works, "孤舟");
        click(works, "孤舟");
        // With one work ticked, the move button reads 移入 with the ticked count, 1.
        click(add.getWindow().getDecorView(), "移入(1)");
        // Moving the work in returns to the ordinary album screen, which has to list it again.
        LookOneAlbumActivity back = open(LookOneAlbumActivity.class, nextStarted(add));
        waitFor("the work back in the album", () -> ((ListView) back.findViewById(R.id.lv_album)).getChildCount() > 1);
    }

    /** 管理作品 of an album that holds no works: the remove screen opens on an empty list. */
    @Test
    public void manageWorksOfAnAlbumWithoutWorks() throws Exception {
        Client me = signIn("空画册");
        // With no works ids, Library.album skips addArtPic and the album stays empty.
        String albumId = Library.album(me, "冬雪");
        Library.startedNothingYet();
        RemoveWorksActivity removing = open(RemoveWorksActivity.class,
                new Intent().putExtra("albumId", albumId).putExtra("title", "冬雪"));
        ListView groups = removing.findViewById(R.id.lv_listview);
        // The wait is for the adapter and not for rows, because an empty album never lays out a
        // row.
        waitFor("the album's works", () -> groups.getAdapter() != null);
        assertEquals(0, groups.getAdapter().getCount());
    }

    /**
     * Works are grouped into rows, each with its own picture grid. This ticks the first picture of
     * the first group, taps the button by its text, and returns the same screen so calls can
     * chain.
     */
    private static <T extends Activity> T tickFirstAndTap(T screen, String button) {
        ListView groups = screen.findViewById(R.id.lv_listview);
        waitFor("the album's works", () -> groups.getChildCount() > 0);
        GridView grid = groups.getChildAt(0).findViewById(R.id.gv_pictures);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(screen.getWindow().getDecorView(), button);
        return screen;
    }

    private static void menu(LookOneAlbumActivity album, String item) {
        album.findViewById(R.id.iv_menu).performClick();
        Intent menu = nextStarted(album);
        click(open(LookOneAlbumMenuActivity.class, menu).getWindow().getDecorView(), item);
        // The album acts on the chosen item only once the menu's RESULT_OK is replayed to it.
        shadowOf(album).receiveResult(menu, Activity.RESULT_OK, null);
    }
}
