/*
 * Exercises two server-backed flows. In the first, a signed-in user's scanner reads a QR image of
 * the invite URL carrying the inviter's userId, which leads to BlackActivity with that id as
 * yq_code; its dialog binds on the first visit and offers only an acknowledgement on the second.
 * In the second, a seeded appUpdate answer makes MainActivity's update dialog download a package.
 * Each update test restores the seed in finally, so later tests see no pending update.
 */
package com.evterel.activity;

import static com.evterel.TestSupport.device;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.fragment.homepage.activity.ScanCodeActivity;
import com.evterel.utils.URLTOServer;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/** Binding an inviter from a scanned invitation link, and the app update dialog with its download. */
@RunWith(RobolectricTestRunner.class)
public class InviteAndUpdateTest {

    /**
     * Polls until the latest dialog is showing and contains the text. The one-element array lets
     * the lambda hand the dialog it saw back out.
     */
    private static Dialog dialogShowing(String text) {
        Dialog[] shown = new Dialog[1];
        waitFor("a dialog showing " + text, () -> (shown[0] = ShadowDialog.getLatestDialog()) != null
                && shown[0].isShowing() && texts(shown[0].getWindow().getDecorView()).contains(text));
        return shown[0];
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedInvitationBindsTheInviterOnceAndAnUnknownCodeIsRefused() throws Exception {
        Client inviter = Client.register("邀请人");
        TestSupport.signIn("受邀人");

        // the invitation QR code that YQFriendsActivity shares, picked from the album in the scanner
        ScanCodeActivity scan = open(ScanCodeActivity.class, new Intent());
        scan.findViewById(R.id.tv_album).performClick();
        // Album picking leaves through ACTION_PICK; the result is fed back by hand as a file Uri
        // pointing to a generated QR photo.
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestSupport.qrPhoto(URLTOServer.InviteNow + "?userId=" + inviter.userId))));
        Intent bind = nextStarted(scan);
        assertEquals(BlackActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(inviter.userId, bind.getStringExtra("yq_code"));

        // A copy of the bind intent with an unknown code must be refused with the parameter-error
        // toast.
        open(BlackActivity.class, new Intent(bind).putExtra("yq_code", "999999"));
        waitFor("the unknown code refused", () -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));

        BlackActivity black = open(BlackActivity.class, bind);
        // First visit: the dialog names the inviter, and yes binds, shows the success toast and
        // finishes the screen.
        dialogShowing("邀请人").findViewById(R.id.yes).performClick();
        waitFor("bound", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(black.isFinishing());

        // Second visit with the same code: only i_know is pressed, and it closes the screen.
        BlackActivity again = open(BlackActivity.class, bind);
        dialogShowing("邀请人").findViewById(R.id.i_know).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadIsRefusedByTheSignatureCheck() throws Exception {
        // Seeds a newer version with force Y so the dialog appears on start. Its content text is
        // how dialogShowing finds the dialog.
        TestSupport.setSeed("appUpdate", "version", "2", "force", "Y", "content", "修复了一些问题");
        try {
            device();
            MainActivity main = open(MainActivity.class, new Intent());
            Dialog update = dialogShowing("修复了一些问题");
            update.findViewById(R.id.i_know).performClick();
            waitFor("downloaded", () -> texts(update.getWindow().getDecorView()).contains("已下载完成，点击安装"));
            // The apk may be written to the external or the internal cache directory, so either
            // file holding bytes counts.
            assertTrue(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "xxxx.apk").length() > 0
                    || new File(RuntimeEnvironment.getApplication().getCacheDir(), "xxxx.apk").length() > 0);
            // the downloaded package isn't this app: the install step refuses it and opens nothing
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            TestSupport.setSeed("appUpdate", "version", "1", "force", "N", "content", "当前已是最新版本");
        }
    }

    @Test
    public void theUpdateDownloadShowsItsProgressWhereTheDecimalSeparatorIsAComma() throws Exception {
        // Under the German locale a formatted decimal uses a comma, yet the finished percentage
        // must still read exactly "100%".
        TestSupport.setSeed("appUpdate", "version", "2", "force", "Y", "content", "修复了一些问题");
        // The default locale is process-wide, so it is saved here and restored in finally.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            device();
            open(MainActivity.class, new Intent());
            Dialog update = dialogShowing("修复了一些问题");
            update.findViewById(R.id.i_know).performClick();
            waitFor("downloaded", () -> texts(update.getWindow().getDecorView()).contains("已下载完成，点击安装"));
            assertEquals("100%", ((TextView) update.findViewById(R.id.notificationPercent)).getText().toString());
        } finally {
            Locale.setDefault(locale);
            TestSupport.setSeed("appUpdate", "version", "1", "force", "N", "content", "当前已是最新版本");
        }
    }
}
