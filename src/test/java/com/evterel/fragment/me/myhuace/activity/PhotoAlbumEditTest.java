/*
 * Opens one of the signed-in user's photo albums in ShowMBActivity and checks its edit hub. This
 * covers the template page in the WebView, saving with or without sharing, outside links, and
 * changing the template, the music, and the name, description and visibility. The @Before method
 * creates a fresh album on the server, drains the activities sign-in started, and stores the album
 * id and the opened screen in fields. Each test therefore starts from a new album whose page loads
 * photo_album_1.jsp. Edits are followed through the Intents each screen starts, then confirmed on
 * a ShowMBActivity opened from the last of them.
 */
package com.evterel.fragment.me.myhuace.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.EditText;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.myhuace.Player;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** One of my photo albums in its template (ShowMBActivity, opened from a row of my photo albums) and its edit hub. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumEditTest {

    /**
     * Id of the album created for the current test; read by showAlbum and by the URL assertions.
     */
    private String albumId;
    /**
     * The screen opened in setup; tests act on it and open a new ShowMBActivity after an edit.
     */
    private ShowMBActivity preview;

    @Before
    public void myAlbumOpenedFromMyPhotoAlbums() throws Exception {
        Client me = signIn("相册编辑");
        albumId = me.post("/tyjserver/userAlbum/createUserAlbum", "title", "旅行", "describe", "海边")
                .getJSONObject("data").getString("albumId");
        // Clears the Intents started by sign-in, so nextStarted in each test returns one started
        // by the album screens.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the sign-in's own screens
        }
        preview = showAlbum();
    }

    private ShowMBActivity showAlbum() {
        Intent row = new Intent().putExtra("albumId", albumId);
        ShowMBActivity screen = open(ShowMBActivity.class, row);
        // The title field shows the album name once the album data has loaded.
        waitForText(screen.findViewById(R.id.tv_username), "旅行");
        return screen;
    }

    private String page(ShowMBActivity screen) {
        // The WebView's last loaded URL tells which template page the album is shown in.
        return shadowOf((WebView) screen.findViewById(R.id.showWebView)).getLastLoadedUrl();
    }

    /** The album in its template page; 保存 with 同时分享到微信 goes to the WeChat stand-in, without it just closes. */
    @Test
    public void previewInTemplateThenSaveAndShare() {
        // A new album uses the first template.
        assertTrue(page(preview).endsWith("/tyjserver/swiper/photo_album_1.jsp?albumId=" + albumId));

        click(preview.findViewById(R.id.rl_keep), "保存");
        // The save dialog opens with sharing ticked, so tv_sure goes straight to the share screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Intent share = nextStarted(preview);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("xiangceshare", share.getStringExtra("shareType"));

        click(preview.findViewById(R.id.rl_keep), "保存");
        Dialog save = ShadowDialog.getLatestDialog();
        // iv_choose clears the share tick; confirming then only closes the screen.
        save.findViewById(R.id.iv_choose).performClick();
        save.findViewById(R.id.tv_sure).performClick();
        assertTrue(preview.isFinishing());
    }

    /** A link in the template page to an outside site goes to the system, not into this WebView (its JavaScript bridge). */
    @Test
    public void outsideLinkInTheTemplateOpensOutsideTheApp() {
        WebView web = preview.findViewById(R.id.showWebView);
        // The WebViewClient's override hook is called directly, as the WebView would call it for a
        // tapped link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/page");
        // The template page is still the last URL loaded, so the outside link did not load in this
        // WebView.
        assertTrue(page(preview).endsWith("/tyjserver/swiper/photo_album_1.jsp?albumId=" + albumId));
        Intent outside = nextStarted(preview);
        // The link leaves as an ACTION_VIEW Intent carrying the same URL, for the system to
        // handle.
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/page", outside.getDataString());
    }

    /** 模板 → pick another template → the album shows in it. */
    @Test
    public void changeTemplate() {
        click(preview.findViewById(R.id.rl_moban), "模板");
        ChooseMBActivity choose = open(ChooseMBActivity.class, nextStarted(preview));
        // Templates are listed from the server; 古韵 appears once they have loaded.
        waitForText(choose.getWindow().getDecorView(), "古韵");
        click(choose.getWindow().getDecorView(), "古韵");
        ShowMBActivity again = open(ShowMBActivity.class, nextStarted(choose));
        // The reopened album loads photo_album_2.jsp, the page of the template just picked.
        waitFor("the second template", () -> String.valueOf(page(again)).contains("photo_album_2.jsp?albumId=" + albumId));
    }

    /** 音乐 → tap a track (it plays through the media player) → 使用 → the album keeps it. */
    @Test
    public void changeMusic() {
        // tyj.server is a system property holding the test server's base URL; track files are
        // served under /tyjserver/music/.
        String track = System.getProperty("tyj.server") + "/tyjserver/music/7002.wav";
        // ShadowMediaPlayer must know a data source before a player can load it; here it gets a
        // 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(500, 0));
        click(preview.findViewById(R.id.rl_music), "音乐");
        SelectMusicActivity music = open(SelectMusicActivity.class, nextStarted(preview));
        waitForText(music.getWindow().getDecorView(), "高山流水");
        click(music.getWindow().getDecorView(), "高山流水");
        // The activity's private player field wraps a MediaPlayer, and that player's shadow shows
        // which data source was set.
        MediaPlayer player = ((Player) ReflectionHelpers.getField(music, "player")).mediaPlayer;
        assertEquals(DataSource.toDataSource(track), shadowOf(player).getDataSource());

        click(music.getWindow().getDecorView(), "使用");
        ShowMBActivity again = open(ShowMBActivity.class, nextStarted(music));
        waitForText(again.findViewById(R.id.tv_username), "旅行");
        again.findViewById(R.id.rl_music).performClick();
        // Opening the music screen again passes the album's saved music id, which shows that 使用
        // stored the track.
        assertEquals("7002", nextStarted(again).getStringExtra("musicId"));
    }

    /** 音乐 of an album that has a track: the first press of play plays that track. */
    @Test
    public void firstPressOfPlayPlaysTheAlbumsTrack() {
        String track = System.getProperty("tyj.server") + "/tyjserver/music/7002.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(500, 0));
        SelectMusicActivity music = open(SelectMusicActivity.class,
                new Intent().putExtra("albumId", albumId).putExtra("musicId", "7002"));
        // The current track's name shows in tv_musicname once the music list has loaded.
        waitForText(music.findViewById(R.id.tv_musicname), "高山流水");
        SelectMusicActivity.iv_play.performClick(); // the play button above the list (its rows have an iv_play too)
        MediaPlayer player = ((Player) ReflectionHelpers.getField(music, "player")).mediaPlayer;
        // The first press loads the album's own track into the player.
        assertEquals(DataSource.toDataSource(track), shadowOf(player).getDataSource());
    }

    /** 信息 → new name, hidden → the album shows the name and can no longer be shared; an empty name is refused. */
    @Test
    public void editNameDescriptionAndVisibility() {
        click(preview.findViewById(R.id.rl_info), "信息");
        EditInfoActivity info = open(EditInfoActivity.class, nextStarted(preview));
        EditText name = info.findViewById(R.id.et_name);
        // The form starts with the album's current name.
        assertEquals("旅行", name.getText().toString());
        name.setText("");
        info.findViewById(R.id.tv_commit).performClick();
        // An empty name is refused with a toast.
        assertEquals("相册名称不能为空", ShadowToast.getTextOfLatestToast());

        name.setText("山居");
        ((EditText) info.findViewById(R.id.et_detail)).setText("秋天");
        // iv_show_state switches the album from shown to hidden.
        info.findViewById(R.id.iv_show_state).performClick();
        info.findViewById(R.id.tv_commit).performClick();
        ShowMBActivity again = open(ShowMBActivity.class, nextStarted(info));
        waitForText(again.findViewById(R.id.tv_username), "山居");
        again.findViewById(R.id.iv_share).performClick();
        // A hidden album cannot be shared; the share button only shows this toast.
        assertEquals("非展示状态的相册不能分享", ShadowToast.getTextOfLatestToast());
    }
}
