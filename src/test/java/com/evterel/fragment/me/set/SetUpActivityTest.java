/*
 * Tests the settings screen: feedback checking and sending, the about page, and logging out along
 * with what the home screen does afterwards. It also covers changing the bound phone across three
 * screens, with SMS codes sent to the old and the new number. Two private helpers poll for a toast
 * text and for the code the server issued, because both arrive only after asynchronous server
 * calls. The last test checks that the phone-change flow hands on the code that was verified, even
 * when the field is edited while the check runs.
 */
package com.evterel.fragment.me.set;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.smsCode;
import static com.evterel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evterel.TestSupport.Client;
import com.evterel.activity.LoginActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.me.set.accountsecurity.AccountSecurityActivity;
import com.evterel.fragment.me.set.accountsecurity.ChangeUserPhoneActivityF;
import com.evterel.fragment.me.set.accountsecurity.ChangeUserPhoneActivityN;
import com.evterel.fragment.me.set.activity.AboutActivity;
import com.evterel.fragment.me.set.activity.UserFeedBackActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (me hub → 设置): feedback, about, log out, and changing the bound phone (account security). */
@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {

    /**
     * Polls until the latest toast has exactly this text; a plain assert would run before the
     * server's answer shows its toast.
     */
    private static void toast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The SMS code the server sent to the phone, once sent. */
    private static String code(String phone) {
        // A one-element array lets the polling lambda store the code, since a lambda can only
        // capture effectively final locals.
        String[] code = new String[1];
        waitFor("a code to " + phone, () -> {
            try {
                // smsCode is queried again on each poll; its checked exception is rethrown as an
                // AssertionError because the lambda cannot throw it.
                code[0] = smsCode(phone);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Only a six-digit value counts as sent; anything else keeps the wait going.
            return code[0].matches("\\d{6}");
        });
        return code[0];
    }

    @Test
    public void feedbackAboutAndLogOutAfterWhichTheAttentionTabAsksForLogin() throws Exception {
        signIn("晚晴");
        SetUpActivity settings = open(SetUpActivity.class, new Intent());
        View screen = settings.getWindow().getDecorView();

        click(screen, "意见反馈");
        UserFeedBackActivity feedback = open(UserFeedBackActivity.class, nextStarted(settings));
        // An empty feedback is refused without a server call, so its toast is there at once and
        // needs no wait.
        click(feedback.getWindow().getDecorView(), "提交");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
        click(feedback.getWindow().getDecorView(), "提交");
        // The thanks toast comes only after the server call, hence the polling helper.
        toast("感谢您的反馈");

        click(screen, "关于我们");
        assertEquals(AboutActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        click(screen, "退出登录");
        // Logging out first asks in a dialog; clicking 确定 there clears the login and starts the
        // home screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Intent main = nextStarted(settings);
        // The login flag is kept as the string "false" in the "data" preferences file, not as a
        // boolean.
        assertEquals("false", RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("login_state", null));
        MainActivity home = open(MainActivity.class, main);
        // With the flag off, the attention tab starts the login screen and shows a toast instead
        // of opening the tab.
        home.findViewById(R.id.btn_attention).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeTheBoundPhoneWithCodesToTheOldAndTheNewPhone() throws Exception {
        Client me = signIn("换号");
        // Replaces the first three digits with 136; for example 13512345678 becomes 13612345678.
        String newPhone = "136" + me.phone.substring(3);
        SetUpActivity settings = open(SetUpActivity.class, new Intent());
        click(settings.getWindow().getDecorView(), "账户安全");
        AccountSecurityActivity security = open(AccountSecurityActivity.class, nextStarted(settings));
        View screen = security.getWindow().getDecorView();
        click(screen, "获取验证码");
        // The code sent to the old phone is read from the server before anything is typed.
        String sent = code(me.phone);
        EditText code = security.findViewById(R.id.et_code);
        // The wrong code can never match the sent one: it is 000000, or 111111 when 000000 was
        // sent.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        click(screen, "下一步");
        // The rejected code keeps the user on the first step; only the sent code then starts the
        // new-phone step.
        toast("验证失败");
        code.setText(sent);
        click(screen, "下一步");

        ChangeUserPhoneActivityN step2 = open(ChangeUserPhoneActivityN.class, nextStarted(security));
        ((EditText) step2.findViewById(R.id.tx_new_phonenumber)).setText(newPhone);
        // Requesting a code here sends it to the number typed into the new-phone field, and the
        // helper reads it back for that number.
        click(step2.getWindow().getDecorView(), "获取验证码");
        ((EditText) step2.findViewById(R.id.tx_validate_num)).setText(code(newPhone));
        click(step2.getWindow().getDecorView(), "下一步");

        // The last screen confirms the change, after which the new number is expected in the
        // userPhone preference.
        ChangeUserPhoneActivityF step3 = open(ChangeUserPhoneActivityF.class, nextStarted(step2));
        click(step3.getWindow().getDecorView(), "确定");
        toast("绑定手机已更换");
        assertEquals(newPhone, RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("userPhone", null));
    }

    @Test
    public void theNewPhoneStepGetsTheCodeThatWasCheckedNotOneTypedMeanwhile() throws Exception {
        // AccountSecurityActivity 104-106: a code edited while the check is in flight was passed on instead
        Client me = signIn("改码");
        SetUpActivity settings = open(SetUpActivity.class, new Intent());
        click(settings.getWindow().getDecorView(), "账户安全");
        AccountSecurityActivity security = open(AccountSecurityActivity.class, nextStarted(settings));
        click(security.getWindow().getDecorView(), "获取验证码");
        String sent = code(me.phone);
        EditText code = security.findViewById(R.id.et_code);
        code.setText(sent);
        // performClick fires the next button directly, so that the field can be edited while the
        // code check is still on its way.
        security.findViewById(R.id.tv_next).performClick();
        // Any six digits other than the sent code will do, chosen the same way as in the
        // phone-change test.
        code.setText("999999".equals(sent) ? "888888" : "999999");
        // receiveCodeO on the started intent must hold the code that was checked, not the one now
        // in the field.
        assertEquals(sent, nextStarted(security).getStringExtra("receiveCodeO"));
    }
}
