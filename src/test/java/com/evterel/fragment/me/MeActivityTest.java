/*
 * Signs in a new user through TestSupport, sets data for that user on the server, then opens the
 * me hub and checks what it shows. One test checks the nickname, the signature, the unread-message
 * dot and that the messages row starts MessageActivity. The other opens the QR card dialog, saves
 * it, and reads the save folder back out of the toast text.
 */
package com.evterel.fragment.me;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.message.MessageActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The me hub (opened from the home, discover, attention and art-circle header avatars) and its QR card. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    @Test
    public void hubShowsTheProfileAndTheUnreadDotAndOpensTheMessages() throws Exception {
        Client me = signIn("墨香");
        // Set on the server before the hub opens, so the hub can only show it by loading the
        // profile.
        me.post("/tyjserver/appUser/setSignature", "signature", "画山画水");
        MeActivity hub = open(MeActivity.class, new Intent());
        View screen = hub.getWindow().getDecorView();
        waitForText(screen, "墨香");
        waitForText(screen, "画山画水");
        // a new user has the operator's system messages unread
        waitFor("unread dot", () -> hub.findViewById(R.id.message_tips).getVisibility() == View.VISIBLE);
        click(screen, "消息");
        assertEquals(MessageActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
    }

    @Test
    public void qrCardIsMadeFromTheUsersLinkAndSaved() throws Exception {
        signIn("青石");
        MeActivity hub = open(MeActivity.class, new Intent());
        waitForText(hub.getWindow().getDecorView(), "青石");
        hub.findViewById(R.id.qr_code).performClick();
        // The latest dialog is the one the QR tap just opened.
        Dialog card = ShadowDialog.getLatestDialog();
        waitForText(card.getWindow().getDecorView(), "青石");
        click(card.getWindow().getDecorView(), "保存二维码");
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is the prefix followed by a directory path, which the next line cuts out.
        assertTrue(toast, toast.startsWith("二维码保存到"));
        // File.length() is 0 for a file that does not exist, so this also proves the file was
        // written into that directory.
        assertTrue(new File(toast.substring("二维码保存到".length()), "my_qr_code.jpg").length() > 0);
    }
}
