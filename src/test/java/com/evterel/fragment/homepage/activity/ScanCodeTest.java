/*
 * Drives a scan from start to finish: the home scan button starts ScanCodeActivity, its album
 * button starts a picker, and the test answers the picker with a file Uri of a generated QR photo
 * through receiveResult. From there the scanner decodes the photo and starts the next screen. A
 * code holding URLTOServer.qrcode plus a user id opens PersonActivity for that user, and a plain
 * web link is handed to the system as ACTION_VIEW. Native graphics mode gives the photo real
 * pixels for the decoder to read.
 */
package com.evterel.fragment.homepage.activity;

import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evterel.TestSupport;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.utils.URLTOServer;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Scanning a QR code: a user's code, as the picture picker hands the scanner a photo of it, opens that user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCodeTest {

    @Test
    public void aUsersCodeOpensTheirPage() throws Exception {
        // A real registered friend is needed because the decoded id must match an id the server
        // knows, and PersonActivity receives it unchanged.
        signIn("扫码的人");
        TestSupport.Client friend = TestSupport.Client.register("被扫的人");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_saoyisao).performClick();
        Intent scan = nextStarted(main);
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());

        ScanCodeActivity scanner = open(ScanCodeActivity.class, scan);
        scanner.findViewById(R.id.tv_album).performClick();
        // The album button must start its picker for a result, since the photo only reaches the
        // scanner through onActivityResult, which receiveResult calls with the photo's Uri as
        // data.
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestSupport.qrPhoto(URLTOServer.qrcode + friend.userId))));
        Intent person = nextStarted(scanner);
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        // The scanned user travels to PersonActivity in the "id" extra, equal to the id that
        // follows URLTOServer.qrcode in the code.
        assertEquals(friend.userId, person.getStringExtra("id"));
    }

    /** A clean picture of a web link's code that the search for the code's corner marks misses still opens the link. */
    @Test
    public void aWebLinksCodeOpensTheLink() throws Exception {
        // No sign-in and an empty starting intent: the link case does not depend on a user.
        ScanCodeActivity scanner = open(ScanCodeActivity.class, new Intent());
        scanner.findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        String link = "https://www.gallery.example/news/77";
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.qrPhoto(link))));
        // Text that is not one of the app's user codes is handed over unchanged, so the view
        // intent's data must equal the encoded link exactly.
        Intent view = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }
}
