/*
 * Robolectric tests of the art tab's publish screen, PicActivity. The tests feed it pictures as if
 * from the device's picker, preview and delete one, and publish. When the share toggle is tapped,
 * publishing returns to MainActivity on tab 3, and the new post heads the feed with one photo.
 * When it is left alone, publishing starts the WeChat share screen, and an empty post is refused
 * with a toast. pictures() makes the image files, publishScreen() opens the screen from the art
 * tab, pick() plays the picker's result back, and delivered() copies an intent the way the system
 * would.
 */
package com.evterel.fragment.artcircle;

import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.GridView;

import com.evterel.TestSupport;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity1;
import com.evterel.fragment.artcircle.activity.PicActivity;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Publish a post with photos from the device: preview and delete a photo, the post heads the feed. */
@RunWith(RobolectricTestRunner.class)
public class ArtCirclePublishTest {

    /** Pictures on the device, as the picker hands their paths back. */
    private static ArrayList<String> pictures(int n) throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            // Each picture is a real 120 by 80 PNG file named camera_0, camera_1 and so on; only
            // its path is handed on.
            paths.add(TestSupport.picture("camera_" + i + ".png", 120, 80).getPath());
        }
        return paths;
    }

    /** The art tab's write button: the publish screen it starts. */
    private static PicActivity publishScreen() {
        MainActivity main = ArtCircleFeedTest.artTab();
        main.findViewById(R.id.index_comment).performClick();
        return open(PicActivity.class, nextStarted(main));
    }

    /** Taps the add-photo cell; the picker answers with the pictures. */
    private static void pick(PicActivity pic, ArrayList<String> paths) {
        GridView grid = pic.findViewById(R.id.allPic);
        // The last grid cell is the add-photo cell; performItemClick works without a view, so null
        // is passed.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent picker = shadowOf(pic).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // Plays back the picker's answer: RESULT_OK with the chosen paths under outputList.
        shadowOf(pic).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
        TestSupport.idle();
    }

    @Test
    public void publishWithPhotosAfterDeletingOneInThePreviewHeadsTheFeed() throws Exception {
        signIn("发帖人");
        PicActivity pic = publishScreen();
        pick(pic, pictures(2));
        GridView grid = pic.findViewById(R.id.allPic);
        // Three cells: two photos plus the add-photo cell.
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        Intent preview = shadowOf(pic).getNextStartedActivity();
        // The preview is opened from a parcelled copy of the intent, so it reads its extras as a
        // started activity would.
        PhotoviewActivity1 photos = open(PhotoviewActivity1.class, delivered(preview));
        photos.findViewById(R.id.btnDelete).performClick();
        photos.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        // The preview's own result intent, carrying the remaining photos, is handed back to the
        // publish screen.
        shadowOf(pic).receiveResult(preview, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        TestSupport.idle();
        // Two cells: one photo left plus the add-photo cell.
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) pic.findViewById(R.id.post_content)).setText("写生归来");
        // Tapping the share toggle makes publishing return to MainActivity; in the other test,
        // without this tap, publishing starts WXEntryActivity.
        pic.findViewById(R.id.iv_share).performClick();
        pic.findViewById(R.id.post_send).performClick();
        Intent back = nextStarted(pic);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Tab 3 is the tab the returned MainActivity is asked to show.
        assertEquals(3, back.getIntExtra("tab", 0));
        open(MainActivity.class, back);
        TestSupport.settle();
        waitFor("the feed", () -> ArtCircleFragment.artList.size() > 0);
        assertEquals("写生归来", ArtCircleFragment.artList.get(0).content);
        // One photo path, the one left after the delete in the preview.
        assertEquals(1, ArtCircleFragment.artList.get(0).blogPath.size());
    }

    @Test
    public void publishSharesToMomentsByDefaultAndAnEmptyPostIsRefused() throws Exception {
        signIn("分享发帖人");
        PicActivity pic = publishScreen();
        // Sending with no text is refused with a toast, and no screen is started.
        pic.findViewById(R.id.post_send).performClick();
        assertEquals("内容为空!", ShadowToast.getTextOfLatestToast());

        ((EditText) pic.findViewById(R.id.post_content)).setText("只有文字");
        pic.findViewById(R.id.post_send).performClick();
        Intent share = nextStarted(pic);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("blogShare", share.getStringExtra("shareType"));
        // The share intent carries the post text under content.
        assertEquals("只有文字", share.getStringExtra("content"));
    }

    /** An intent as the system delivers it to the started screen (its extras copied through a parcel). */
    private static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end; rewinding to 0 lets createFromParcel
        // read from the start.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is built by the time recycle runs, so the parcel can go back to the pool.
        parcel.recycle();
        return copy;
    }
}
