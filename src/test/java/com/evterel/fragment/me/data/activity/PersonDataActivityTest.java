/*
 * Edits the profile on PersonDataActivity by tapping rows found by their labels and answering the
 * dialog each one opens. Text rows go through edit(), which finds the dialog's first EditText
 * depth-first. Gender is picked from the AlertDialog's list, and the avatar comes from handing a
 * generated picture back as the image selector's result. The test then checks that the server's
 * portrait points under the upload path.
 */
package com.evterel.fragment.me.data.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The personal data screen (me hub → 个人资料): nickname, gender, city and avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonDataActivityTest {

    /**
     * Depth-first, in child order: returns v itself if it is an EditText, otherwise the first one
     * among its descendants, or null if there is none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        // The instanceof test in the loop condition makes a view that is not a group loop zero
        // times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a row whose dialog asks for a text, types it and confirms. */
    private static void edit(View screen, String row, String text) {
        click(screen, row);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // If the dialog holds no EditText, editText returns null and this line throws
        // NullPointerException.
        editText(dialog).setText(text);
        click(dialog, "确定");
    }

    @Test
    public void nicknameGenderCityAndAvatarAreChanged() throws Exception {
        Client me = signIn("旧名字");
        PersonDataActivity data = open(PersonDataActivity.class, new Intent());
        View screen = data.getWindow().getDecorView();
        waitForText(screen, "旧名字");

        // A single space is rejected as empty, so the screen trims before checking; the next line
        // expects that toast.
        edit(screen, "昵称", " ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        edit(screen, "昵称", "新名字");
        waitForText(screen, "新名字");
        click(screen, "性别");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitForText(screen, "女");
        edit(screen, "城市", "杭州");
        waitForText(screen, "杭州");

        click(screen, "头像");
        // A small 8×8 picture on disk whose path is returned as the selection.
        File picture = TestSupport.picture("avatar.png", 8, 8);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture.getPath());
        // The intent started by the avatar tap is answered with RESULT_OK and the picked paths
        // under REQUEST_OUTPUT, the shape of result the selector returns.
        shadowOf(data).receiveResult(nextStarted(data), Activity.RESULT_OK,
                new Intent().putExtra(ImageSelectorActivity.REQUEST_OUTPUT, picked));
        waitFor("avatar uploaded", () -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
        // Read back through the same user's client, so the check covers what the server stored and
        // not only what the screen shows.
        assertTrue(me.post("/tyjserver/appUser/getSomeMes").getJSONObject("data").getString("portrait")
                .contains("/tyjserver/upload/"));
    }
}
