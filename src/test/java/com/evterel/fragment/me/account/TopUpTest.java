/*
 * Drives a top-up from MyMoneyActivity through RechargeActivity to RechargeOrderActivity and on to
 * a payment screen, opening each by hand from the intent the previous screen started. order() runs
 * the shared path, including the check for a missing amount. The tests follow WeChat Pay to a
 * cancelled payment and an unchanged zero balance, type an amount by hand, and follow Alipay to a
 * failed result.
 */
package com.evterel.fragment.me.account;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.fragment.me.wallet.WalletTest.user;
import static com.evterel.fragment.me.wallet.WalletTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evterel.fragment.me.wallet.MyMoneyActivity;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.PayActivity;
import com.example.tyjcustom.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Top-up from the change screen: the server's order, paid through WeChat Pay or Alipay, which never pay. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    /**
     * Opens the started intent itself, so the order screen gets the amount and the way of paying
     * chosen before.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** From the change screen to the top-up order: an amount and a way to pay. */
    private static RechargeOrderActivity order(String amount, int way) {
        MyMoneyActivity money = open(MyMoneyActivity.class, new Intent());
        click(money.findViewById(android.R.id.content), "充值");
        RechargeActivity recharge = next(money, RechargeActivity.class);
        View screen = recharge.findViewById(android.R.id.content);
        click(screen, "下一步");
        // Pressing next with no amount chosen only toasts.
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        // Amounts are chosen by their visible label, such as "¥ 100".
        click(screen, amount);
        // way is the id of the payment row: R.id.rl_wx for WeChat Pay, R.id.rl_zfb for Alipay.
        recharge.findViewById(way).performClick();
        click(screen, "下一步");
        return next(recharge, RechargeOrderActivity.class);
    }

    @Test
    public void topUpThroughWeChatPayIsNeverPaid() throws Exception {
        user("充值甲");
        RechargeOrderActivity order = order("¥ 100", R.id.rl_wx);
        View card = order.findViewById(android.R.id.content);
        // The order shows the amount with two decimals, so "¥ 100" becomes "100.00".
        assertTrue(texts(card).contains("100.00"));
        assertTrue(texts(card).contains("微信支付"));
        // The order id from the server is expected to start with "R".
        assertTrue(texts(order.findViewById(R.id.tv_orderId)).get(0).startsWith("R"));
        click(card, "下一步");
        PayActivity pay = next(order, PayActivity.class);
        // PayActivity goes on to WXPayEntryActivity, which reports the cancelled payment.
        next(pay, WXPayEntryActivity.class);
        waitForToast("支付已取消");

        MyMoneyActivity money = open(MyMoneyActivity.class, new Intent());
        // A new MyMoneyActivity reloads the balance, which is still zero because nothing was paid.
        waitForText(money.findViewById(R.id.tv_total), "0.00");
    }

    @Test
    public void anAmountTypedInTheOtherAmountFieldMakesTheOrder() throws Exception {
        user("充值丙");
        MyMoneyActivity money = open(MyMoneyActivity.class, new Intent());
        click(money.findViewById(android.R.id.content), "充值");
        RechargeActivity recharge = next(money, RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.et_other)).setText("300");
        recharge.findViewById(R.id.rl_wx).performClick();
        click(recharge.findViewById(android.R.id.content), "下一步");
        RechargeOrderActivity order = next(recharge, RechargeOrderActivity.class);
        assertTrue(texts(order.findViewById(android.R.id.content)).contains("300.00"));
    }

    @Test
    public void theResultPageShowsAnAlipayTopUpUnpaid() throws Exception {
        user("充值乙");
        RechargeOrderActivity order = order("¥ 200", R.id.rl_zfb);
        assertTrue(texts(order.findViewById(android.R.id.content)).contains("支付宝支付"));
        click(order.findViewById(android.R.id.content), "下一步");
        ZfbPayActivity alipay = next(order, ZfbPayActivity.class);
        PaySuccess result = next(alipay, PaySuccess.class);
        // The result page reads the order's state, and the unpaid order shows as failed.
        waitForText(result.findViewById(R.id.zfstate), "充值失败!");
    }
}
