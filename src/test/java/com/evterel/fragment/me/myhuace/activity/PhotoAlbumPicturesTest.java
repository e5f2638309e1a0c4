/*
 * Exercises EditPicturesActivity on a signed-in user's album. It adds two picked photos, drags one
 * past the other in DragGridView, deletes one, chooses the cover and saves. It also sorts the
 * photos of an album whose cover is the default picture. Photos are real PNG files written to
 * temporary files, and picker results are handed back to the activity by hand. Drags are replayed
 * as touch events sent straight to the grid after a long click has started them. The tests wait on
 * the grid's adapter count and on toasts, because uploads and saves finish asynchronously.
 */
package com.evterel.fragment.me.myhuace.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.idle;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.myhuace.dragview.DragGridView;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** A photo album's photos (EditPicturesActivity, from 图片 in the album's edit hub): add, drag, delete, cover. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumPicturesTest {

    /** Two photos from the device's picker, drag the first after the second, delete one, pick the cover, 保存. */
    @Test
    public void addSortDeleteAndPickTheCover() throws Exception {
        Client me = signIn("相片主人");
        String albumId = me.post("/tyjserver/userAlbum/createUserAlbum", "title", "花园", "describe", "")
                .getJSONObject("data").getString("albumId");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the sign-in's own screens
        }
        // External storage is reported as mounted so the activity can use the storage directory
        // below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs(); // there on every device
        EditPicturesActivity edit = open(EditPicturesActivity.class, new Intent().putExtra("albumId", albumId));
        DragGridView grid = edit.findViewById(R.id.draggridview);

        click(edit.findViewById(R.id.tv_add), "添加图片");
        // 添加图片 starts the device's picker; the test takes that Intent and answers it.
        Intent picker = nextStarted(edit);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("rose"));
        picked.add(photo("tulip"));
        // The picker's answer is a list of file paths under EXTRA_SELECTED_IMAGES, delivered by
        // hand because Robolectric does not run the picker.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", picked));
        waitFor("two photos uploaded", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Remembers the id of the photo shown first, to find it again after the drag.
        String first = ((com.evterel.fragment.me.myhuace.entity.OneXiangCeEntity.Data.picture) grid.getAdapter().getItem(0)).photoId;

        // A long click on the first cell starts the drag, and the touch events below move it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        View second = grid.getChildAt(1);
        // Points two pixels inside the second cell's top-left corner, so the touch lands on that
        // cell and not on its edge.
        touch(grid, MotionEvent.ACTION_MOVE, second.getLeft() + 2, second.getTop() + 2);
        touch(grid, MotionEvent.ACTION_UP, second.getLeft() + 2, second.getTop() + 2);
        // The toast 已调整顺序 appears once the new order has been saved.
        waitFor("the new order saved", () -> "已调整顺序".equals(ShadowToast.getTextOfLatestToast()));
        // Dropped on the second cell, the first photo now sits at index 1.
        assertEquals(first, ((com.evterel.fragment.me.myhuace.entity.OneXiangCeEntity.Data.picture) grid.getAdapter().getItem(1)).photoId);

        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        // tv_save in the confirm dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        waitFor("one photo left", () -> grid.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // Tapping the remaining photo picks it as the cover before 保存.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(edit.findViewById(R.id.tv_commit), "保存");
        // Saving leads to the album's template screen.
        assertEquals(ShowMBActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
        MyPictureStoreActivity mine = open(MyPictureStoreActivity.class, new Intent());
        // The photo album list then shows one photo for this album.
        com.evterel.TestSupport.waitForText(mine.getWindow().getDecorView(), "1张");
    }

    /**
     * An album saved with the default cover (保存 with no photo chosen), whose photos came later; dragging the
     * second photo onto the first. (Named to run after the test above: EditPicturesActivity keeps the first test's
     * storage path in its static SDPATH, which that test's own upload needs.)
     */
    @Test
    public void sortPhotosOfAnAlbumWhoseCoverIsTheDefaultPicture() throws Exception {
        Client me = signIn("默认封面");
        String albumId = me.post("/tyjserver/userAlbum/createUserAlbum", "title", "小院", "describe", "")
                .getJSONObject("data").getString("albumId");
        // The cover is set to the default picture's address, as for an album saved with no photo
        // chosen.
        me.post("/tyjserver/userAlbum/setAlbumCoverUrl", "albumId", albumId, "coverUrl", "http://img.example/app_img/img.png");
        // Two photos are put straight into the album with sort values 1024 and 2048, so the grid
        // shows them in that order.
        me.post("/test/photo", "albumId", albumId, "photoUrl", "/tyjserver/img/photo_sketch1.png", "sort", "1024");
        me.post("/test/photo", "albumId", albumId, "photoUrl", "/tyjserver/img/photo_sketch2.png", "sort", "2048");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the sign-in's own screens
        }
        EditPicturesActivity edit = open(EditPicturesActivity.class, new Intent().putExtra("albumId", albumId));
        DragGridView grid = edit.findViewById(R.id.draggridview);
        waitFor("two photos shown", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Remembers the second photo's id; after the drag it must come first.
        String second = ((com.evterel.fragment.me.myhuace.entity.OneXiangCeEntity.Data.picture) grid.getAdapter().getItem(1)).photoId;

        // The long click starts the drag from the second cell, index 1.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
        View first = grid.getChildAt(0);
        touch(grid, MotionEvent.ACTION_MOVE, first.getLeft() + 2, first.getTop() + 2);
        touch(grid, MotionEvent.ACTION_UP, first.getLeft() + 2, first.getTop() + 2);
        waitFor("the new order saved", () -> "已调整顺序".equals(ShadowToast.getTextOfLatestToast()));
        // Dropped on the first cell, the second photo moves to index 0.
        assertEquals(second, ((com.evterel.fragment.me.myhuace.entity.OneXiangCeEntity.Data.picture) grid.getAdapter().getItem(0)).photoId);
    }

    private static String photo(String name) throws Exception {
        // Writes a blank 40 by 30 RGB PNG to a new temporary file and returns its path, so the
        // upload has a real image file to read.
        File f = File.createTempFile(name, ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment and no meta keys are held; the event goes
        // straight to the grid's onTouchEvent.
        v.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Lets the main thread handle what the event posted before the next event is sent.
        idle();
    }
}
