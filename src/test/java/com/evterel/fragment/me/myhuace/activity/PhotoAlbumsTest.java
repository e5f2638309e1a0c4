/*
 * Drives the album list screen through a full lifecycle against the server the TestSupport helpers
 * talk to. It signs in, creates an album through the submit screen, and sees it listed with its
 * description and a zero photo count. It then shares the album to the WeChat entry screen through
 * the share popup and deletes it through a confirm dialog. Robolectric only records started
 * activities, so each screen is built by hand from the intent the previous one started.
 */
package com.evterel.fragment.me.myhuace.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.evterel.TestSupport.Client;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My photo albums (相册) from the me hub's 相册 entry: list, create, delete, share. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumsTest {

    /** Create a photo album (新建 → name → 创建 opens its photos), list it, share it (stand-in), delete it. */
    @Test
    public void createListShareAndDeleteMyPhotoAlbums() throws Exception {
        signIn("相册主人");
        // The empty loop drains every activity the sign-in queued on the application, so later
        // nextStarted calls see only intents started by the screens under test.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the sign-in's own screens
        }
        MyPictureStoreActivity store = open(MyPictureStoreActivity.class, new Intent());
        // A freshly signed-in user has no albums, so the list first shows its empty text; waiting
        // for it also lets the first load finish before the create button is clicked.
        waitForText(store.getWindow().getDecorView(), "暂无数据");

        click(store.getWindow().getDecorView(), "新建相册");
        // The submit screen is built from the intent the store started, since Robolectric does not
        // launch it by itself.
        SubmitActivity submit = open(SubmitActivity.class, nextStarted(store));
        ((EditText) submit.findViewById(R.id.et_title)).setText("旅行");
        ((EditText) submit.findViewById(R.id.et_describe)).setText("海边");
        submit.findViewById(R.id.tv_submit).performClick();
        // Submitting starts the photo editor for the new album; only the target class of that
        // intent is checked, not its extras.
        Intent edit = nextStarted(submit);
        assertEquals(EditPicturesActivity.class.getName(), edit.getComponent().getClassName());

        // A new store instance is opened so the list is loaded again from the server, now holding
        // the album just created.
        store = open(MyPictureStoreActivity.class, new Intent());
        waitForText(store.getWindow().getDecorView(), "旅行");
        assertTrue(texts(store).contains("海边"));
        assertTrue(texts(store).contains("0张"));

        click(store.getWindow().getDecorView(), "分享");
        // The share button opens a popup, and its friends icon leads on to the WeChat entry
        // activity; the application's latest popup is where that icon is found.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_friends_icon).performClick();
        Intent share = nextStarted(store);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        // The shared text carries the album page link with the album id as query parameter; only
        // the prefix is checked because the id is assigned by the server.
        assertTrue(share.getStringExtra("contentStr").contains("photo_album_1.jsp?albumId="));

        click(store.getWindow().getDecorView(), "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // In this dialog tv_save is the confirm button; with the only album gone, the list goes
        // back to its empty text.
        confirm.findViewById(R.id.tv_save).performClick();
        waitForText(store.getWindow().getDecorView(), "暂无数据");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }
}
