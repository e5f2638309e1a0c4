/*
 * Walks a user without real-name verification from the wallet pay-password menu into
 * RealNameActivity, then through the form's checks in order: ID number first, then the two ID
 * pictures, then a successful submission that returns to the menu. Reopening the menu from the
 * intent the form started shows the effect of the submission: the same forget-password row now
 * leads to WalletForgetPWAct instead of the verification prompt. pickPicture fills one picture
 * slot by replaying the image selector's result to the screen.
 */
package com.evterel.fragment.me.data.activity;

import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.fragment.me.wallet.WalletTest.popup;
import static com.evterel.fragment.me.wallet.WalletTest.user;
import static com.evterel.fragment.me.wallet.WalletTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evterel.fragment.me.wallet.WalletForgetPWAct;
import com.evterel.fragment.me.wallet.WalletPaywordActivity;
import com.example.tyjcustom.R;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Real-name verification: name, ID number and the ID pictures, from the wallet's pay-password menu. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /** Taps a picture slot and hands the screen the picture the selector returns. */
    private static void pickPicture(Activity screen, int slot) throws Exception {
        screen.findViewById(slot).performClick();
        // The tap has to start the image selector, and nextStarted hands back that intent so the
        // check can confirm its target before the result is replayed.
        Intent selector = nextStarted(screen);
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The picked path names a real temporary file holding a few bytes rather than a path to
        // nothing.
        File picture = File.createTempFile("idcard", ".jpg");
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture.getPath());
        // receiveResult delivers RESULT_OK and the list of paths to the screen under the selector
        // library's REQUEST_OUTPUT key, as though the selector had returned them.
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putExtra(ImageSelectorActivity.REQUEST_OUTPUT, picked));
    }

    @Test
    public void verifyTheRealNameAndTheWalletKnowsIt() throws Exception {
        user("实名甲");
        WalletPaywordActivity menu = open(WalletPaywordActivity.class, new Intent());
        menu.findViewById(R.id.rl_forget).performClick();
        // waitFor polls the popup's texts because a single check right after the click could run
        // before the prompt is shown.
        waitFor("real-name prompt", () -> texts(popup()).contains("您还没有进行实名认证，是否先进行实名认证"));
        popup().findViewById(R.id.tv_ok).performClick();
        Intent next = nextStarted(menu);
        assertEquals(RealNameActivity.class.getName(), next.getComponent().getClassName());
        RealNameActivity real = open(RealNameActivity.class, next);

        ((EditText) real.findViewById(R.id.user_realname)).setText("孙实名");
        ((EditText) real.findViewById(R.id.user_identfy)).setText("110105194912310021");
        // This number differs from the one entered below only in its last character, and only the
        // later one passes, so the screen refuses this one with its invalid-ID toast.
        real.findViewById(R.id.apply_button).performClick();
        assertEquals("身份证输入不合法！", ShadowToast.getTextOfLatestToast());
        ((EditText) real.findViewById(R.id.user_identfy)).setText("11010519491231002X");
        real.findViewById(R.id.apply_button).performClick();
        // With a valid number, the next refusal is for the missing pictures, which shows the ID
        // check runs before the picture check.
        assertEquals("还有身份证照片没有选！", ShadowToast.getTextOfLatestToast());
        // Both front-side slots get a picture before the form is submitted again.
        pickPicture(real, R.id.idcard_positive_left);
        pickPicture(real, R.id.idcard_positive_right);
        real.findViewById(R.id.apply_button).performClick();
        // The success toast only appears once the submission completes, hence the wait. The screen
        // then starts the pay-password menu.
        waitForToast("提交成功！");
        next = nextStarted(real);
        assertEquals(WalletPaywordActivity.class.getName(), next.getComponent().getClassName());

        menu = open(WalletPaywordActivity.class, next);
        menu.findViewById(R.id.rl_forget).performClick();
        // The forget-password row no longer prompts for verification, so the menu now reads the
        // user as verified.
        assertEquals(WalletForgetPWAct.class.getName(), nextStarted(menu).getComponent().getClassName());
    }
}
