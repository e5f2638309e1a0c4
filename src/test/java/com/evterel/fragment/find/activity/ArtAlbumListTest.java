/*
 * Checks the signed-in user's own album list. An album saved on the server through the client
 * shows in MyArtAlbum's grid, its cell starts the album screen, the grid's first cell starts album
 * creation, and the works_library button starts the works library. The me hub and each later
 * screen are checked through the Intent that nextStarted returns, and the album list is then
 * opened from its Intent.
 */
package com.evterel.fragment.find.activity;

import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evterel.TestSupport;
import com.evterel.fragment.me.MeActivity;
import com.evterel.fragment.me.myalbums.activity.LookOneAlbumEmptyActivity;
import com.evterel.fragment.me.myalbums.activity.WorksLibraryActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My art albums (the me hub's 展览); another user's are in OtherArtAlbumsTest. */
@RunWith(RobolectricTestRunner.class)
public class ArtAlbumListTest {

    @Test
    public void myAlbumsOpenAndLeadToANewAlbumAndTheWorksLibrary() throws Exception {
        TestSupport.Client me = signIn("办画廊的人");
        // The album is created on the server with showFlag 1 before any screen opens, so the
        // list's first load already includes it.
        me.post("/tyjserver/arta/saveAlbum", "title", "春日小展", "describe", "春天的画", "showFlag", "1");
        MeActivity hub = open(MeActivity.class, new Intent());
        // user_zhanlan on the me hub is the entry that starts MyArtAlbum.
        hub.findViewById(R.id.user_zhanlan).performClick();
        Intent gallery = nextStarted(hub);
        assertEquals(MyArtAlbum.class.getName(), gallery.getComponent().getClassName());
        MyArtAlbum albums = open(MyArtAlbum.class, gallery);
        waitForText(albums.getWindow().getDecorView(), "春日小展");
        GridView grid = albums.findViewById(R.id.gv_gridview);

        // The image in the cell showing the title starts LookOneAlbumEmptyActivity, with the title
        // passed as an extra.
        cellShowing(grid, "春日小展").findViewById(R.id.ivIndexItemimg).performClick();
        Intent album = nextStarted(albums);
        assertEquals(LookOneAlbumEmptyActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("春日小展", album.getStringExtra("title"));

        // The grid's first child starts CreateArtAlbum, not an album screen, so it is a different
        // cell from the one showing the new album.
        grid.getChildAt(0).findViewById(R.id.ivIndexItemimg).performClick();
        assertEquals(CreateArtAlbum.class.getName(), nextStarted(albums).getComponent().getClassName());
        albums.findViewById(R.id.works_library).performClick();
        assertEquals(WorksLibraryActivity.class.getName(), nextStarted(albums).getComponent().getClassName());
    }

    /**
     * Searches only the children that are laid out, without scrolling. A title beyond them fails
     * with the texts that were seen.
     */
    private static View cellShowing(ViewGroup grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(text)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text + " in " + texts(grid));
    }
}
