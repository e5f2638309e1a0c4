/*
 * Drives the account screens end to end under Robolectric, against the server that TestSupport's
 * Client talks to. Each test registers a Client or prepares the device, opens a screen, types into
 * its fields and clicks. It then asserts on the next started activity and on the "data"
 * SharedPreferences, which hold the signed-in user. Refusals are tried first, and the same screen
 * is reused for the successful attempt, so between the two steps the preferences must still lack a
 * userId. SMS codes are read back from the server through smsCode. One test also sends a
 * hand-built SMS broadcast to the screen's receiver.
 */
package com.evterel.activity;

import static com.evterel.TestSupport.PASSWORD;
import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.device;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.smsCode;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.fragment.artcircle.ArtCircleFragment;
import com.evterel.fragment.find.fragment.DiscoverFragment;
import com.evterel.fragment.homepage.fragment.HomeFragment;
import com.evterel.fragment.shoppingmall.MallFragment;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** The start and account jobs: the tab host, password and SMS login, registration, forgotten password, new device. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Opens the preferences file where the screens store the session (userId, nickname,
     * login_state, userPhone). It is read fresh for every assertion, so each check sees what the
     * screen committed last.
     */
    private static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Types as a user would: focus first, then the text, then focus is cleared so the field's
     * focus-change listeners run. The SMS test relies on that loss of focus to validate the code
     * and hide error_validate.
     */
    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    @Test
    public void tabHostShowsEachTabAndAttentionAsksForLoginWhenSignedOut() {
        device();
        MainActivity main = open(MainActivity.class, new Intent());
        // Parallel arrays: tab button i must put fragment i into fl_container and be marked
        // selected. A new tab has to be added to both arrays at the same position.
        int[] tabs = {R.id.btn_discover, R.id.btn_art_circle, R.id.btn_mall, R.id.btn_home};
        Class<?>[] fragments = {DiscoverFragment.class, ArtCircleFragment.class, MallFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Fragment transactions are committed through the main looper, so it is idled before
            // the container is inspected.
            TestSupport.idle();
            assertTrue(fragments[i].isInstance(main.getFragmentManager().findFragmentById(R.id.fl_container)));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        // With nothing signed in, the attention tab starts LoginActivity and shows the login-first
        // toast instead of switching fragments.
        main.findViewById(R.id.btn_attention).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordThenSignsIn() throws Exception {
        Client user = Client.register("画友甲");
        device();
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.phone_number, user.phone);
        type(login, R.id.password, "wrong99");
        login.findViewById(R.id.login_button).performClick();
        // The refusal arrives asynchronously, so the test waits until validateError is visible. At
        // that point no session may have been written.
        waitFor("the wrong password refused", () -> login.validateError.getVisibility() == View.VISIBLE);
        assertEquals(null, data().getString("userId", null));

        // Same screen with the phone field kept; only the password changes, so the second click
        // takes the success path.
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(user.userId, data().getString("userId", null));
        assertEquals("画友甲", data().getString("nickname", null));
    }

    @Test
    public void smsQuickLoginRefusesAWrongCodeThenSignsIn() throws Exception {
        Client user = Client.register("画友乙");
        device();
        FastLogin fast = open(FastLogin.class, new Intent());
        type(fast, R.id.phone_number, user.phone);
        fast.findViewById(R.id.get_validate_num).performClick();
        TestSupport.settle();
        // Picks a code that surely differs from the real one: 000000, unless that happens to be
        // the real code, in which case 111111.
        type(fast, R.id.tx_validate_num, "000000".equals(smsCodeOf(user)) ? "111111" : "000000");
        fast.findViewById(R.id.login_button).performClick();
        // FastLogin reports a wrong code only through a toast, so any toast counts as the refusal.
        waitFor("the wrong code refused", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(null, data().getString("userId", null));

        type(fast, R.id.tx_validate_num, smsCodeOf(user));
        fast.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(fast).getComponent().getClassName());
        assertEquals(user.userId, data().getString("userId", null));
        // login_state is stored as the string "true", not as a boolean.
        assertEquals("true", data().getString("login_state", null));
    }

    /** The code an SMS brings fills the field and counts as right when it loses focus; the screen's SMS receiver goes with it. */
    @Test
    public void smsQuickLoginTakesTheCodeTheSmsBrings() throws Exception {
        Client user = Client.register("画友戊");
        device();
        // Built with a controller rather than open(), so the test can drive pause, stop and
        // destroy itself at the end.
        ActivityController<FastLogin> screen = Robolectric.buildActivity(FastLogin.class).setup();
        FastLogin fast = screen.get();
        type(fast, R.id.phone_number, user.phone);
        fast.findViewById(R.id.get_validate_num).performClick();
        TestSupport.settle();
        // A standard SMS_RECEIVED intent whose "pdus" extra holds one raw PDU built by pdu(). The
        // code reaches the screen only through this broadcast.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("10690000", "Code " + smsCodeOf(user))});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        TestSupport.settle();
        // The screen's receiver writes the code from the message body into tx_validate_num.
        assertEquals(smsCodeOf(user), texts(fast.findViewById(R.id.tx_validate_num)).get(0));
        // Retyping the same code through type() triggers the focus-loss check, and that check is
        // what hides error_validate.
        type(fast, R.id.tx_validate_num, smsCodeOf(user));
        assertEquals(View.GONE, fast.findViewById(R.id.error_validate).getVisibility());

        // Tearing the screen down must unregister its SMS receiver, so afterwards no receiver
        // matches the same intent.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).isEmpty());
    }

    /** An SMS as the network delivers it (GSM, 7-bit text). */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // SMSC address length 0: no service-centre address, so the deliver part follows at once.
        out.write(0);
        // First octet 0x04: message type bits 00 mean SMS-DELIVER, and bit 2 set means no more
        // messages are waiting.
        out.write(4);
        // The originator length counts digits, not octets; "10690000" gives 8.
        out.write(from.length());
        // Type of address 0x81: unknown type of number, ISDN/telephone numbering plan.
        out.write(0x81);
        // Digits go out as swapped semi-octet pairs. An odd count is padded with F so the last
        // pair is complete.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each octet holds the second digit in its high nibble and the first in its low
            // nibble: "10" becomes 0x01 and "69" becomes 0x96.
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier 0, then data coding scheme 0, which is the GSM 7-bit default
        // alphabet.
        out.write(0);
        out.write(0);
        // Seven-octet service-centre timestamp; each field reads as 11 after the nibble swap.
        for (int i = 0; i < 7; i++) {
            out.write(0x11);
        }
        // The user data length counts characters (septets), not bytes. An 11-character text gives
        // 11, although it packs into 10 bytes.
        out.write(text.length());
        // Packs 7-bit characters little-endian: each char is shifted in above the waiting bits,
        // and whole bytes leave from the low end. For example, after 'C' (0x43) bits is 7 and
        // nothing is written. After 'o' (0x6F), packed is 0x37C3 and bits is 14, so 0xC3 is
        // written, leaving 0x37 with bits 6. Only characters whose GSM code equals their ASCII
        // value, such as letters, digits and space, come out right this way.
        int bits = 0;
        int packed = 0;
        for (char c : text.toCharArray()) {
            packed |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8) {
                out.write(packed & 0xff);
                packed >>= 8;
            }
        }
        // The leftover bits, fewer than 8, go out as a final zero-padded byte; 11 characters make
        // 77 bits and leave 5 here.
        if (bits > 0) {
            out.write(packed);
        }
        return out.toByteArray();
    }

    @Test
    public void registrationRefusesARegisteredNumberThenRegisters() throws Exception {
        // Registering this user through the server first makes the number taken, so the form must
        // flag it.
        Client taken = Client.register("画友丙");
        device();
        RegistActivity regist = open(RegistActivity.class, new Intent());
        type(regist, R.id.phone_number, taken.phone);
        // settle lets the number check finish before the error text and the login-now link are
        // read.
        TestSupport.settle();
        assertEquals(View.VISIBLE, regist.rightnoewLogin.getVisibility());
        assertEquals("您输入的手机号码已被注册，", regist.phoneErrorMess.getText().toString());

        // A fresh number made from the taken one by replacing its first three digits; for example,
        // 13812345678 becomes 13712345678.
        String phone = "137" + taken.phone.substring(3);
        type(regist, R.id.phone_number, phone);
        TestSupport.settle();
        assertEquals("号码正确", regist.phoneErrorMess.getText().toString());
        // The code is requested only after the number was accepted, and it is read back from the
        // server for that same number.
        regist.findViewById(R.id.get_validate_num).performClick();
        TestSupport.settle();
        type(regist, R.id.password, PASSWORD);
        type(regist, R.id.nickname, "新画友");
        type(regist, R.id.tx_validate_num, smsCodeOf(phone));
        regist.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(regist).getComponent().getClassName());
        assertEquals("true", data().getString("login_state", null));
        assertEquals(phone, data().getString("userPhone", null));
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndTheNewOneSignsIn() throws Exception {
        Client user = Client.register("画友丁");
        device();
        ForgetPassword forget = open(ForgetPassword.class, new Intent());
        type(forget, R.id.phone_number, user.phone);
        forget.findViewById(R.id.get_validate_num).performClick();
        TestSupport.settle();
        // A reset needs the code sent to the same phone, and both new-password fields must match.
        type(forget, R.id.tx_validate_num, smsCodeOf(user.phone));
        type(forget, R.id.new_password, "new789");
        type(forget, R.id.sure_new_password, "new789");
        forget.findViewById(R.id.find_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(forget).getComponent().getClassName());

        // Clearing the preferences drops whatever session the reset stored, so the login that
        // follows proves the new password rather than a leftover session.
        data().edit().clear().commit();
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.phone_number, user.phone);
        type(login, R.id.password, "new789");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(user.userId, data().getString("userId", null));
    }

    @Test
    public void aNewDeviceIsConfirmedBySmsCode() throws Exception {
        Client user = Client.register("画友戊");
        // Signs in once from a device with one IMEI. The emulated device then reports a different
        // IMEI, which must make the app ask for SMS confirmation.
        user.post("/tyjserver/appUser/login", "phone", user.phone, "password", PASSWORD, "phoneIMEI", "111111111111111");
        device();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("222222222222222");
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.phone_number, user.phone);
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // Password login from the unknown device stops at VerificationLoginActivity without
        // writing a session.
        Intent verify = nextStarted(login);
        assertEquals(VerificationLoginActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(null, data().getString("userId", null));

        // The verification screen gets the very intent the login started, so the extras set by the
        // login reach it.
        VerificationLoginActivity verification = open(VerificationLoginActivity.class, verify);
        verification.findViewById(R.id.get_validate_num).performClick();
        TestSupport.settle();
        type(verification, R.id.tx_validate_num, smsCodeOf(user.phone));
        verification.findViewById(R.id.validate_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(verification).getComponent().getClassName());
        assertEquals(user.userId, data().getString("userId", null));
    }

    /**
     * Both overloads wrap smsCode's checked exception in an AssertionError. That way they can be
     * used inside expressions, and the test fails if the code can't be fetched.
     */
    private static String smsCodeOf(Client user) {
        return smsCodeOf(user.phone);
    }

    private static String smsCodeOf(String phone) {
        try {
            return smsCode(phone);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
