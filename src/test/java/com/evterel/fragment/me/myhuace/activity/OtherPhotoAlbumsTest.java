/*
 * Checks another registered user's photo albums as seen by a signed-in viewer, through
 * PersonActivity and LookOtherXCs. Hidden albums are not listed, and a row opens ShowOtherActivity
 * with the album's template page and share panel. A pull to refresh drops an album that was hidden
 * after the list loaded. The other user sets up its albums through Client.post calls before the
 * viewer signs in. Activities started by sign-in are then drained, so that nextStarted returns
 * only Intents from the screens under test.
 */
package com.evterel.fragment.me.myhuace.activity;

import static com.evterel.TestSupport.click;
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

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Another user's photo albums (相册 on their home page) and one of them in its template. */
@RunWith(RobolectricTestRunner.class)
public class OtherPhotoAlbumsTest {

    /** Only their shown albums are listed; a row opens the album in its template; share goes to the stand-in. */
    @Test
    public void browseAnotherUsersPhotoAlbumsAndViewOne() throws Exception {
        Client other = Client.register("摄影师");
        // The server's reply carries the new album's id under data.albumId.
        String shown = other.post("/tyjserver/userAlbum/createUserAlbum", "title", "雪山", "describe", "高原")
                .getJSONObject("data").getString("albumId");
        // Gives the shown album a layout other than the default; the template URL checked below
        // depends on it.
        other.post("/tyjserver/userAlbum/useLayout", "albumId", shown, "layoutId", "20160002");
        String hidden = other.post("/tyjserver/userAlbum/createUserAlbum", "title", "私藏", "describe", "")
                .getJSONObject("data").getString("albumId");
        // albumState "1" hides the album, and the list below must not show it.
        other.post("/tyjserver/userAlbum/saveUserAlbumInfo", "albumId", hidden, "title", "私藏", "describe", "", "albumState", "1");
        signIn("看相册");
        // Empties the queue of activities started by sign-in, so the first Intent taken later is
        // the one PersonActivity starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the sign-in's own screens
        }

        PersonActivity home = open(PersonActivity.class, new Intent().putExtra("id", other.userId));
        // The home page is ready once the other user's name has loaded.
        waitForText(home.findViewById(R.id.tv_username), "摄影师");
        home.findViewById(R.id.tv_user_xiangce).performClick();
        LookOtherXCs list = open(LookOtherXCs.class, nextStarted(home));
        waitForText(list.getWindow().getDecorView(), "雪山");
        // The list title is the owner's name followed by 的相册.
        assertTrue(texts(list).contains("摄影师的相册"));
        assertFalse(texts(list).contains("私藏"));

        click(list.getWindow().getDecorView(), "雪山");
        Intent row = nextStarted(list);
        // The row passes the album id under the extra named photoId.
        assertEquals(shown, row.getStringExtra("photoId"));
        ShowOtherActivity album = open(ShowOtherActivity.class, row);
        waitForText(album.findViewById(R.id.tv_username), "雪山");
        WebView page = album.findViewById(R.id.showWebView);
        // Waits until the WebView has loaded photo_album_3.jsp for this album, the template set by
        // useLayout above.
        waitFor("the template page", () -> String.valueOf(shadowOf(page).getLastLoadedUrl())
                .contains("/tyjserver/swiper/photo_album_3.jsp?albumId=" + shown));

        album.findViewById(R.id.iv_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_friend_icon).performClick();
        assertEquals(WXEntryActivity.class.getName(), nextStarted(album).getComponent().getClassName());
    }

    /** They hide their only shown album while it is listed; the user pulls the list down and no row is left. */
    @Test
    public void pullAfterTheOnlyAlbumWasHidden() throws Exception {
        Client other = Client.register("摄影师");
        String only = other.post("/tyjserver/userAlbum/createUserAlbum", "title", "雪山", "describe", "高原")
                .getJSONObject("data").getString("albumId");
        signIn("看相册");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the sign-in's own screens
        }
        PersonActivity home = open(PersonActivity.class, new Intent().putExtra("id", other.userId));
        waitForText(home.findViewById(R.id.tv_username), "摄影师");
        home.findViewById(R.id.tv_user_xiangce).performClick();
        LookOtherXCs list = open(LookOtherXCs.class, nextStarted(home));
        waitForText(list.getWindow().getDecorView(), "雪山");

        // The album is hidden on the server after the list has already shown it.
        other.post("/tyjserver/userAlbum/saveUserAlbumInfo", "albumId", only, "title", "雪山", "describe", "高原", "albumState", "1");
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; calling
        // its onRefresh directly does what a completed pull-down gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.mSwipeRefreshLayout))).onRefresh();
        // Advances the main looper's clock so that delayed posts run, lets pending work settle,
        // then advances once more before the list's texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the only album hidden, its title is no longer among the list's texts.
        assertFalse(texts(list).contains("雪山"));
    }
}
