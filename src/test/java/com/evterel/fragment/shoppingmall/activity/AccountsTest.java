/*
 * Drives the buyer and shop account screens under Robolectric against a test server reached
 * through TestSupport.Client, seeding state over HTTP before each screen opens. Each test signs in
 * a fresh user and sets up points, balance or a shop. It then clicks through the screens, opening
 * each launched Intent with open() so extras carry from one screen to the next. The two shop tests
 * walk two reset paths, one by SMS code plus the old password and one by the ID card on record.
 * Both end by asking the server whether it accepts the new password.
 */
package com.evterel.fragment.shoppingmall.activity;

import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.smsCode;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.fragment.shoppingmall.MallHomeTest.later;
import static com.evterel.TestSupport.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.evterel.TestSupport;
import com.evterel.fragment.me.account.SetPayPassWordActivity;
import com.evterel.fragment.me.account.ValidatePayPassword;
import com.evterel.fragment.shoppingmall.activity.sell.StoreAssetsActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The buyer's account and small vault; the shop account's pay password, set and reset by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void buyerAccountShowsPointsAndBalanceAndLeadsToThePayPasswordAndTheVault() throws Exception {
        TestSupport.Client buyer = signIn("小金库");
        TestSupport.credit(buyer, 120.5);
        TestSupport.setUser(buyer, "points", "30");
        // The screen is opened only after credit and setUser, so the values it fetches are 120.5
        // and 30.
        AccountMangerActivity account = open(AccountMangerActivity.class, new Intent());
        // tv_money is expected to show the points value, 30, while tv_smallmoney shows the
        // credited balance 120.5.
        waitForText(account.findViewById(R.id.tv_money), "30");
        waitForText(account.findViewById(R.id.tv_smallmoney), "120.5");

        // With no buyer pay password stored yet, this row leads to setting one and passes shop
        // "1". Once buyerPayPwd is stored, the same row leads to validating the existing password
        // instead.
        account.findViewById(R.id.rl_changepassword).performClick();
        assertEquals("1", started(account, SetPayPassWordActivity.class).getStringExtra("shop"));
        TestSupport.setUser(buyer, "buyerPayPwd", "123456");
        account.findViewById(R.id.rl_changepassword).performClick();
        started(account, ValidatePayPassword.class);

        account.findViewById(R.id.ll_smallmoney).performClick();
        // Opening the vault with the very Intent the account screen launched keeps whatever extras
        // it passed.
        SmallMoneyActivity vault = open(SmallMoneyActivity.class, started(account, SmallMoneyActivity.class));
        waitForText(vault.findViewById(R.id.usemoney), "120.5");
    }

    @Test
    public void shopPayPasswordIsSetThenResetWithTheSmsCodeAndTheOldPassword() throws Exception {
        TestSupport.Client seller = signIn("店铺账户");
        seller.post("/test/shop", "phone", seller.phone, "name", "账户小店");
        SellorSetPayPassWordActivity set = open(SellorSetPayPassWordActivity.class, new Intent().putExtra("shop", "1"));
        // Two different entries, 123456 and 654321, must be refused with the mismatch toast. It is
        // checked right after the click with no wait, and only then is the second field made to
        // match.
        type(set, R.id.first_edit, "123456");
        type(set, R.id.second_edit, "654321");
        set.findViewById(R.id.finish_button).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.second_edit, "123456");
        later();
        set.findViewById(R.id.finish_button).performClick();
        started(set, StoreAssetsActivity.class);

        // Reset path one: request an SMS code, wait until the server holds one for this phone,
        // enter it, then choose to confirm with the old password.
        SellorValidatePayPassword sms = open(SellorValidatePayPassword.class, new Intent().putExtra("shop", "1"));
        sms.findViewById(R.id.get_validate_num).performClick();
        waitFor("the SMS code", () -> code(seller) != null);
        TestSupport.settle();
        type(sms, R.id.tx_validate_num, code(seller));
        later();
        sms.findViewById(R.id.finish_button).performClick();
        SellorSelectValidateType how = open(SellorSelectValidateType.class, started(sms, SellorSelectValidateType.class));
        how.findViewById(R.id.before_password).performClick();
        SellorBeforePayPassword old = open(SellorBeforePayPassword.class, started(how, SellorBeforePayPassword.class));
        // 000000 differs from the 123456 set above, so the wrong-old-password toast is expected.
        // waitFor is used because that toast comes only after the check returns.
        type(old, R.id.before_pay_password, "000000");
        old.findViewById(R.id.finish_button).performClick();
        waitFor("wrong password", () -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(old, R.id.before_pay_password, "123456");
        later();
        old.findViewById(R.id.finish_button).performClick();
        SellorUpdatePayPassword update = open(SellorUpdatePayPassword.class, started(old, SellorUpdatePayPassword.class));
        type(update, R.id.new_pay_password, "888888");
        type(update, R.id.sure_password, "888888");
        update.findViewById(R.id.finish_button).performClick();
        started(update, StoreAssetsActivity.class);
        // The final request proves the server now accepts 888888 as the shop pay password.
        assertEquals("success", seller.post("/tyjserver/shopAcct/checkShopPwdOrIdent", "checkType", "oldPwd",
                "oldPwd", "888888").getString("state"));
    }

    @Test
    public void shopPayPasswordIsResetWithTheIdCardOnRecord() throws Exception {
        TestSupport.Client seller = signIn("证件改密");
        seller.post("/test/shop", "phone", seller.phone, "name", "证件小店");
        // The pay password, ID number and real name are written straight onto the user, so the ID
        // typed later is compared with this record.
        TestSupport.setUser(seller, "sellerPayPwd", "123456", "idCard", "11010119900101123X", "realname", "王一");
        // This request makes the server issue a code, which is read back and handed to the choice
        // screen as recevCode, so the SMS screen is not needed.
        seller.post("/tyjserver/shopAcct/forgetShopAcctPwdSend");
        SellorSelectValidateType how = open(SellorSelectValidateType.class,
                new Intent().putExtra("recevCode", code(seller)).putExtra("shop", "1"));
        how.findViewById(R.id.identify_num).performClick();
        SellorIdentifyValidate ident = open(SellorIdentifyValidate.class, started(how, SellorIdentifyValidate.class));
        // An ID that differs from the one on record must bring the errIdent string as the toast.
        type(ident, R.id.identity_num, "110101199001019999");
        ident.findViewById(R.id.finish_button).performClick();
        waitFor("wrong ID card", () -> RuntimeEnvironment.getApplication().getString(R.string.errIdent)
                .equals(ShadowToast.getTextOfLatestToast()));
        type(ident, R.id.identity_num, "11010119900101123X");
        later();
        ident.findViewById(R.id.finish_button).performClick();
        SellorUpdatePayPassword update = open(SellorUpdatePayPassword.class, started(ident, SellorUpdatePayPassword.class));
        type(update, R.id.new_pay_password, "246810");
        type(update, R.id.sure_password, "246810");
        update.findViewById(R.id.finish_button).performClick();
        started(update, StoreAssetsActivity.class);
        assertEquals("success", seller.post("/tyjserver/shopAcct/checkShopPwdOrIdent", "checkType", "oldPwd",
                "oldPwd", "246810").getString("state"));
    }

    /**
     * Sets the text of the view with this id; the view must be an EditText or the cast throws.
     */
    private static void type(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Returns the latest SMS code for the user's phone, or null while it is empty, so waitFor can
     * poll until one exists. Any failure becomes an AssertionError that fails the test at that
     * point.
     */
    private static String code(TestSupport.Client user) {
        try {
            String code = smsCode(user.phone);
            return code.isEmpty() ? null : code;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
