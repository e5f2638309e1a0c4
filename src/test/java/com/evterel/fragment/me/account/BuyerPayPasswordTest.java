/*
 * Walks the buyer pay-password screens of the mall account. Each screen is opened by hand from the
 * intent the previous one started, and WalletTest helpers create the user, read the SMS code and
 * wait for toasts. setUser gives the user a starting pay password, and in the ID test also a real
 * name and ID number. chooseHowToValidate repeats the SMS step that begins every change, and next
 * checks each hop's target class before opening it.
 */
package com.evterel.fragment.me.account;

import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.setUser;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.fragment.me.wallet.WalletTest.sentCode;
import static com.evterel.fragment.me.wallet.WalletTest.user;
import static com.evterel.fragment.me.wallet.WalletTest.waitForToast;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.shoppingmall.activity.AccountMangerActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mall buyer's pay password: set it, change it by the old one or by the ID number. */
@RunWith(RobolectricTestRunner.class)
public class BuyerPayPasswordTest {

    /**
     * Opens the screen with the very intent that was started, so its extras reach it; the oldPwd
     * check at the end of the second test relies on this.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /**
     * setText bypasses the keyboard, so only text watchers on the field see the change.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The buyer account's change-password row: an SMS code, then the choice of how to prove it is the user. */
    private static SelectValidateType chooseHowToValidate(Client c) throws Exception {
        AccountMangerActivity account = open(AccountMangerActivity.class, new Intent());
        account.findViewById(R.id.rl_changepassword).performClick();
        ValidatePayPassword sms = next(account, ValidatePayPassword.class);
        // The code has to be requested before sentCode can read the one sent to this client.
        sms.findViewById(R.id.get_validate_num).performClick();
        type(sms, R.id.tx_validate_num, sentCode(c));
        sms.findViewById(R.id.finish_button).performClick();
        return next(sms, SelectValidateType.class);
    }

    @Test
    public void setTheBuyerPayPassword() throws Exception {
        user("买家甲");
        // With shop set to "1", a successful set leads to AccountMangerActivity, as asserted
        // below.
        Intent fromAccount = new Intent().putExtra("shop", "1");
        SetPayPassWordActivity set = open(SetPayPassWordActivity.class, fromAccount);
        type(set, R.id.first_edit, "135790");
        // The two fields differ by design, to get the mismatch toast before the matching value is
        // typed.
        type(set, R.id.second_edit, "135791");
        set.findViewById(R.id.finish_button).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.second_edit, "135790");
        set.findViewById(R.id.finish_button).performClick();
        assertEquals(AccountMangerActivity.class.getName(), nextStarted(set).getComponent().getClassName());

        // Once a password exists, the change row leads to SMS validation, which shows the set took
        // effect.
        AccountMangerActivity account = open(AccountMangerActivity.class, new Intent());
        account.findViewById(R.id.rl_changepassword).performClick();
        assertEquals(ValidatePayPassword.class.getName(), nextStarted(account).getComponent().getClassName());
    }

    @Test
    public void changeTheBuyerPayPasswordByTheOldOne() throws Exception {
        Client c = user("买家乙");
        setUser(c, "buyerPayPwd", "135790");
        SelectValidateType choose = chooseHowToValidate(c);
        // Without a real name on record, the ID path only toasts and stays on the chooser, so the
        // same screen is used for the next option.
        choose.findViewById(R.id.identify_num).performClick();
        waitForToast("您还没有实名认证");
        choose.findViewById(R.id.before_password).performClick();
        BeforePayPassword old = next(choose, BeforePayPassword.class);
        // A wrong old password is tried first; the screen must stay open, since the same one is
        // then retyped.
        type(old, R.id.before_pay_password, "999888");
        old.findViewById(R.id.finish_button).performClick();
        waitForToast("原支付密码错误");
        type(old, R.id.before_pay_password, "135790");
        old.findViewById(R.id.finish_button).performClick();
        UpdatePayPassword update = next(old, UpdatePayPassword.class);
        type(update, R.id.new_pay_password, "246802");
        type(update, R.id.sure_password, "246802");
        update.findViewById(R.id.finish_button).performClick();
        waitForToast("修改成功");
        assertEquals(AccountMangerActivity.class.getName(), nextStarted(update).getComponent().getClassName());

        // the new one is the old one now
        choose = chooseHowToValidate(c);
        choose.findViewById(R.id.before_password).performClick();
        old = next(choose, BeforePayPassword.class);
        type(old, R.id.before_pay_password, "246802");
        old.findViewById(R.id.finish_button).performClick();
        update = next(old, UpdatePayPassword.class);
        assertEquals("246802", update.getIntent().getStringExtra("oldPwd"));
    }

    @Test
    public void changeTheBuyerPayPasswordByTheIdNumber() throws Exception {
        Client c = user("买家丙");
        // The real name and ID number make the ID path available instead of the refusal seen in
        // the previous test.
        setUser(c, "buyerPayPwd", "135790", "realname", "赵丙丙", "idCard", "11010519491231002X");
        SelectValidateType choose = chooseHowToValidate(c);
        choose.findViewById(R.id.identify_num).performClick();
        IdentifyValidate ident = next(choose, IdentifyValidate.class);
        // The name is shown with its first character hidden behind an asterisk.
        waitForText(ident.findViewById(R.id.user_name), "*丙丙");
        // A number that differs from the one on record must fail before the matching one is typed.
        type(ident, R.id.identity_num, "110105194912310038");
        ident.findViewById(R.id.finish_button).performClick();
        waitForToast("身份信息不匹配");
        type(ident, R.id.identity_num, "11010519491231002X");
        ident.findViewById(R.id.finish_button).performClick();
        UpdatePayPassword update = next(ident, UpdatePayPassword.class);
        type(update, R.id.new_pay_password, "864200");
        type(update, R.id.sure_password, "864200");
        update.findViewById(R.id.finish_button).performClick();
        waitForToast("修改成功");
        assertEquals(AccountMangerActivity.class.getName(), nextStarted(update).getComponent().getClassName());
    }
}
