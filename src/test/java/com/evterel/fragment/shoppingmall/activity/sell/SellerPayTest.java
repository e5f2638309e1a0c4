/*
 * Covers the shop deposit paid from the shop's account and the seller pay password under
 * Robolectric. Because started activities are not launched, each step opens the next screen by
 * hand from the intent that `started` or the shadow returns. depositScreen walks from the
 * dashboard's deposit row to the pay screen, where 200.0 is the deposit amount.
 * StoreBackOfficeTest.receivedOrder puts 300.00 into the shop account first. enterPassword opens
 * the password screen that the pay screen started for a result and feeds that result back, as the
 * system would when the screen finishes.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.smsCode;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.fragment.shoppingmall.activity.sell.StoreBackOfficeTest.content;
import static com.evterel.fragment.shoppingmall.activity.sell.StoreBackOfficeTest.receivedOrder;
import static com.evterel.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.account.PaySuccess;
import com.evterel.fragment.shoppingmall.activity.StoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.PassWordActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The shop deposit paid from the shop's account, the seller pay password set and reset by SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SellerPayTest {

    /** The deposit's pay screen, reached from the dashboard's 保证金 row, with the shop's balance shown. */
    private static PayConsumptionBondAcitvity depositScreen() {
        StoreHomeActivity home = open(StoreHomeActivity.class, new Intent());
        settle();
        home.findViewById(R.id.rl_bail).performClick();
        // `started` returns the intent the dashboard started for ConsumptionBondAcitvity, which is
        // opened by hand because Robolectric does not launch it.
        ConsumptionBondAcitvity bond = open(ConsumptionBondAcitvity.class, started(home, ConsumptionBondAcitvity.class));
        bond.findViewById(R.id.login_button).performClick();
        PayConsumptionBondAcitvity pay = open(PayConsumptionBondAcitvity.class, started(bond, PayConsumptionBondAcitvity.class));
        // 200.0 is the deposit amount; the test then waits for the balance separately.
        waitForText(content(pay), "200.0");
        return pay;
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Types the password on the password screen the pay screen opened, and hands its answer back. */
    private static void enterPassword(Activity pay, String password) {
        // The password screen is started for a result, so it is taken from the result queue and
        // not from the plain started-activity queue.
        Intent ask = shadowOf(pay).getNextStartedActivityForResult().intent;
        PassWordActivity pw = open(PassWordActivity.class, ask);
        type(pw, R.id.et_password, password);
        // The password screen's result code and data are handed to the pay screen, which is how it
        // learns the typed password; settle then lets the check complete.
        shadowOf(pay).receiveResult(ask, shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());
        settle();
    }

    @Test
    public void thePayPasswordIsSetWhenPayingTheDepositWithoutOne() throws Exception {
        Client seller = signIn("设密卖家");
        receivedOrder(seller, Client.register("设密买家"), "江帆楼阁");
        PayConsumptionBondAcitvity pay = depositScreen();
        waitForText(content(pay), "300.00");
        // With an account balance but no pay password set, the balance tap starts
        // SetSellerPayPWActivity instead of asking for a password.
        pay.findViewById(R.id.rl_yue).performClick();
        SetSellerPayPWActivity set = open(SetSellerPayPWActivity.class, started(pay, SetSellerPayPWActivity.class));
        type(set, R.id.first_edit, "246810");
        type(set, R.id.second_edit, "246811");
        set.findViewById(R.id.finish_button).performClick();
        // 246810 and 246811 differ in their last digit, so saving must fail with the mismatch
        // toast.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.second_edit, "246810");
        set.findViewById(R.id.finish_button).performClick();
        // Once both fields match, saving returns to the pay screen, and the balance tap now starts
        // PassWordActivity.
        PayConsumptionBondAcitvity again = open(PayConsumptionBondAcitvity.class, started(set, PayConsumptionBondAcitvity.class));
        waitForText(content(again), "300.00");
        again.findViewById(R.id.rl_yue).performClick();
        started(again, PassWordActivity.class);
    }

    @Test
    public void theDepositIsPaidFromTheShopAccountWithThePayPassword() throws Exception {
        Client seller = signIn("保证金卖家");
        // The pay password is set directly on the user so that this test skips the set-password
        // screen.
        TestSupport.setUser(seller, "sellerPayPwd", "135790");
        seller.post("/test/goods", "phone", seller.phone, "name", "小品", "price", "50");
        PayConsumptionBondAcitvity empty = depositScreen();
        // The goods posted above is listed but not sold, so the shop account holds 0.00 and the
        // balance tap only toasts.
        waitForText(content(empty), "0.00");
        empty.findViewById(R.id.rl_yue).performClick();
        assertEquals("您没有可用余额", ShadowToast.getTextOfLatestToast());

        receivedOrder(seller, Client.register("保证金买家"), "早春图");
        PayConsumptionBondAcitvity pay = depositScreen();
        waitForText(content(pay), "300.00");
        // The WeChat row toasts 正常调起支付 and starts WXPayEntryActivity, which is checked by class
        // name only.
        pay.findViewById(R.id.rl_weixin).performClick();
        settle();
        assertEquals("正常调起支付", ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.tyjcustom.wxapi.WXPayEntryActivity",
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // A fresh pay screen is reached for the balance path, since the WeChat attempt left the
        // previous one behind.
        pay = depositScreen();
        waitForText(content(pay), "300.00");
        pay.findViewById(R.id.rl_yue).performClick();
        settle();
        // The wrong password only toasts; the right one then leads to PaySuccess.
        enterPassword(pay, "111111");
        assertEquals("密码错误请重新输入", ShadowToast.getTextOfLatestToast());
        enterPassword(pay, "135790");
        PaySuccess paid = open(PaySuccess.class, started(pay, PaySuccess.class));
        waitForText(content(paid), "订单支付成功");

        StoreAssetsActivity assets = open(StoreAssetsActivity.class, new Intent());
        // The 300.00 from the order minus the 200 deposit leaves 100.00.
        waitForText(content(assets), "100.00");
    }

    @Test
    public void thePayPasswordIsResetWithAnSmsCodeAndTheOldPassword() throws Exception {
        Client seller = signIn("改密卖家");
        receivedOrder(seller, Client.register("改密买家"), "墨竹");
        TestSupport.setUser(seller, "sellerPayPwd", "112233");
        PayConsumptionBondAcitvity pay = depositScreen();
        waitForText(content(pay), "300.00");
        pay.findViewById(R.id.rl_yue).performClick();
        settle();
        PassWordActivity pw = open(PassWordActivity.class, shadowOf(pay).getNextStartedActivityForResult().intent);
        pw.findViewById(R.id.tv_forgetpassword).performClick();
        SellerValidatePayPw sms = open(SellerValidatePayPw.class, started(pw, SellerValidatePayPw.class));
        sms.findViewById(R.id.get_validate_num).performClick();
        settle();
        // A code certainly different from the one sent is typed: 111111 if the sent code is
        // 000000, otherwise 000000, so this first attempt always fails.
        type(sms, R.id.tx_validate_num, "000000".equals(smsCode(seller.phone)) ? "111111" : "000000");
        sms.findViewById(R.id.finish_button).performClick();
        settle();
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        type(sms, R.id.tx_validate_num, smsCode(seller.phone));
        sms.findViewById(R.id.finish_button).performClick();
        SellerSelectValidateType how = open(SellerSelectValidateType.class, started(sms, SellerSelectValidateType.class));
        // The old-password route is chosen here; the next screen checks it against the 112233 set
        // above.
        how.findViewById(R.id.before_password).performClick();
        SellerBeforePayPassword old = open(SellerBeforePayPassword.class, started(how, SellerBeforePayPassword.class));
        type(old, R.id.before_pay_password, "999999");
        old.findViewById(R.id.finish_button).performClick();
        settle();
        assertEquals("原支付密码错误", ShadowToast.getTextOfLatestToast());
        type(old, R.id.before_pay_password, "112233");
        old.findViewById(R.id.finish_button).performClick();
        SellerUpdatePayPw update = open(SellerUpdatePayPw.class, started(old, SellerUpdatePayPw.class));
        type(update, R.id.new_pay_password, "445566");
        type(update, R.id.sure_password, "445566");
        update.findViewById(R.id.finish_button).performClick();
        // After the update, the flow returns to the deposit pay screen.
        started(update, PayConsumptionBondAcitvity.class);
        // The server must now accept 445566 as the seller account password.
        assertEquals("success", seller.post("/tyjserver/seller/checkSelAcctPwd", "sellerAcctPassword", "445566").getString("state"));
    }
}
