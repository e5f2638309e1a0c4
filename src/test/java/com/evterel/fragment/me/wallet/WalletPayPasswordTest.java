/*
 * Tests the wallet pay-password menu and the screens behind it. It covers setting a first password
 * under rules against weak or mismatched entries, changing it by the old one, and resetting a
 * forgotten one with an SMS code and the real-name ID number. Helpers shared with WalletTest sign
 * in, type into the six-cell box, and read popups, the sent SMS code and the request addresses.
 * The local next helper asserts and builds the started screen, and codeAccepted reads a private
 * flag by reflection because the forget screen gives no visible sign that a code passed.
 */
package com.evterel.fragment.me.wallet;

import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.setUser;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.fragment.me.wallet.WalletTest.popup;
import static com.evterel.fragment.me.wallet.WalletTest.recordAddresses;
import static com.evterel.fragment.me.wallet.WalletTest.typePwd;
import static com.evterel.fragment.me.wallet.WalletTest.sentCode;
import static com.evterel.fragment.me.wallet.WalletTest.user;
import static com.evterel.fragment.me.wallet.WalletTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evterel.TestSupport.Client;
import com.example.tyjcustom.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The wallet pay-password menu: set, change and reset a forgotten wallet pay password. */
@RunWith(RobolectricTestRunner.class)
public class WalletPayPasswordTest {

    /**
     * Joins the two steps every move to a new screen takes here: assert which screen the intent
     * targets, then build it from that intent so the flow can go on.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** The screen keeps whether the server accepted the typed code (it shows nothing until confirm). */
    private static boolean codeAccepted(WalletForgetPWAct screen) {
        try {
            // codeFlag is looked up by name, so a renamed field surfaces as an AssertionError
            // wrapping NoSuchFieldException.
            java.lang.reflect.Field f = WalletForgetPWAct.class.getDeclaredField("codeFlag");
            f.setAccessible(true);
            // Only the value 1 counts as accepted; any other value means not accepted.
            return f.getInt(screen) == 1;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void setTheWalletPayPasswordFromTheMenu() throws Exception {
        user("密码甲");
        WalletPaywordActivity menu = open(WalletPaywordActivity.class, new Intent());
        menu.findViewById(R.id.rl_change).performClick();
        // A user without a pay password gets a popup offering to set one instead of the change
        // screen.
        waitFor("set prompt", () -> texts(popup()).contains("您还没有设置支付密码，是否需要设置"));
        popup().findViewById(R.id.tv_ok).performClick();
        SetPasswordAct set = next(menu, SetPasswordAct.class);
        // 123456 is refused as repeated or consecutive digits, and the toast is there at once.
        typePwd(set.findViewById(R.id.ppe_pwd), "123456");
        assertEquals("支付密码不能是重复、连续的数字", ShadowToast.getTextOfLatestToast());
        // 135790 passes the rule and leads to the confirm screen.
        typePwd(set.findViewById(R.id.ppe_pwd), "135790");
        MakesureSpAct sure = next(set, MakesureSpAct.class);
        // A second entry differing from the first is refused; the matching one is then typed and
        // confirmed with tv_tixian.
        typePwd(sure.findViewById(R.id.ppe_pwd), "135791");
        assertEquals("两次输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        typePwd(sure.findViewById(R.id.ppe_pwd), "135790");
        sure.findViewById(R.id.tv_tixian).performClick();
        waitForToast("设置密码成功");

        // Once a password is set, a newly opened menu's change entry goes straight to the
        // old-password screen instead of the set prompt.
        menu = open(WalletPaywordActivity.class, new Intent());
        menu.findViewById(R.id.rl_change).performClick();
        next(menu, WalletChangeAct.class);
    }

    @Test
    public void changeTheWalletPayPasswordByTheOldOne() throws Exception {
        Client c = user("密码乙");
        // The old password is written on the server directly so the flow starts from a known
        // value.
        setUser(c, "walletPayPwd", "135790");
        WalletChangeAct old = open(WalletChangeAct.class, new Intent());
        typePwd(old.findViewById(R.id.ppe_pwd), "111222");
        // The old password is checked on the server, hence the wait for the toast.
        waitForToast("原密码错误，请重新输入");
        typePwd(old.findViewById(R.id.ppe_pwd), "135790");
        ChangePasswordAct change = next(old, ChangePasswordAct.class);
        // Reusing the old password as the new one shows a notice popup, which is closed with tv_ok
        // before a different password is typed.
        typePwd(change.findViewById(R.id.ppe_pwd), "135790");
        assertNotNull("the same-as-old notice", popup().findViewById(R.id.bind_layout));
        popup().findViewById(R.id.tv_ok).performClick();
        typePwd(change.findViewById(R.id.ppe_pwd), "246802");
        MakesureCpAct sure = next(change, MakesureCpAct.class);
        typePwd(sure.findViewById(R.id.ppe_pwd), "246802");
        sure.findViewById(R.id.tv_tixian).performClick();
        waitForToast("修改密码成功");

        // Typing the new password into a fresh old-password screen passes it, which shows that the
        // change reached the server.
        old = open(WalletChangeAct.class, new Intent());
        typePwd(old.findViewById(R.id.ppe_pwd), "246802");
        next(old, ChangePasswordAct.class);
    }

    @Test
    public void resetAForgottenWalletPayPasswordBySmsCodeAndIdNumber() throws Exception {
        Client c = user("密码丙");
        WalletPaywordActivity menu = open(WalletPaywordActivity.class, new Intent());
        menu.findViewById(R.id.rl_forget).performClick();
        // With no real name and ID number on the account, the forget entry only prompts for
        // real-name verification.
        waitFor("real-name prompt", () -> texts(popup()).contains("您还没有进行实名认证，是否先进行实名认证"));

        // Real name, ID number and pay password are set on the server, and a new menu is opened so
        // the forget entry reads them.
        setUser(c, "realname", "李丙", "idCard", "11010519491231002X", "walletPayPwd", "135790");
        menu = open(WalletPaywordActivity.class, new Intent());
        menu.findViewById(R.id.rl_forget).performClick();
        WalletForgetPWAct forget = next(menu, WalletForgetPWAct.class);
        // Opening the forget screen sends the code, which the helper reads back from the server.
        String code = sentCode(c);
        EditText codeField = forget.findViewById(R.id.tx_validate_num);
        // A wrong code is checked as soon as it is typed, with no button pressed; it is chosen so
        // it never equals the sent one.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        waitForToast("验证码错误，请重新输入");
        ((EditText) forget.findViewById(R.id.et_shenfenzheng)).setText("11010519491231002X");
        // With the ID number filled in, the sent code is checked on the server; the poll waits for
        // codeFlag because success shows no toast.
        codeField.setText(code);
        waitFor("code accepted", () -> codeAccepted(forget));
        forget.findViewById(R.id.validate_button).performClick();
        ForgetSetPwAct set = next(forget, ForgetSetPwAct.class);
        // Recording starts here so the list holds only the calls made by the new-password step.
        List<String> addresses = recordAddresses();
        typePwd(set.findViewById(R.id.ppe_pwd), "135790");
        waitForToast("新密码不能与原密码相同！");
        // The same-as-old refusal comes after a call to checkAcctPwd, as the recorded addresses
        // show.
        assertTrue(addresses.toString(), addresses.stream().anyMatch(a -> a.endsWith("/account/checkAcctPwd")));
        typePwd(set.findViewById(R.id.ppe_pwd), "864200");
        MakesureFpAct sure = next(set, MakesureFpAct.class);
        typePwd(sure.findViewById(R.id.ppe_pwd), "864200");
        sure.findViewById(R.id.tv_tixian).performClick();
        waitForToast("密码设置成功");
        // After success the confirm screen finishes itself.
        assertTrue(sure.isFinishing());
    }

    @Test
    public void aCodeRejectedAfterAnAcceptedOneBlocksConfirm() throws Exception {
        // WalletForgetPWAct 369-375: codeFlag stayed 1 after a later code was rejected, so confirm went on
        Client c = user("密码丁");
        setUser(c, "realname", "李丁", "idCard", "11010519491231002X", "walletPayPwd", "135790");
        WalletPaywordActivity menu = open(WalletPaywordActivity.class, new Intent());
        menu.findViewById(R.id.rl_forget).performClick();
        WalletForgetPWAct forget = next(menu, WalletForgetPWAct.class);
        String code = sentCode(c);
        EditText codeField = forget.findViewById(R.id.tx_validate_num);
        ((EditText) forget.findViewById(R.id.et_shenfenzheng)).setText("11010519491231002X");
        codeField.setText(code);
        waitFor("code accepted", () -> codeAccepted(forget));
        // After the sent code was accepted, a wrong one is typed, and its rejection must take back
        // the accepted state.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        waitForToast("验证码错误，请重新输入");
        forget.findViewById(R.id.validate_button).performClick();
        // settle lets pending work run, so any start of the next screen would have been recorded
        // by now.
        settle();
        assertNull("confirm went on", shadowOf(forget).getNextStartedActivity());
        // With no accepted code, confirm asks for complete information and starts nothing.
        assertEquals("请填入完整信息", ShadowToast.getTextOfLatestToast());
    }
}
