/*
 * Drives buying through Robolectric screens against a server reached by Client. Helpers create a
 * goods item, go from its detail page to the order confirmation, add and pick an address, reach
 * the pay screen, and hand the password screen's result back to it. Tests then check the amounts,
 * paying from the balance, a wrong or missing pay password, the WeChat and Alipay paths, 添宝
 * rounding, and dropping sold-out goods. Every test signs a buyer in and sets their funds or user
 * fields before it opens any screen. BuyerAccountTest reuses goods, buy and next.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.credit;
import static com.evterel.TestSupport.idle;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.setUser;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.account.PaySuccess;
import com.evterel.fragment.me.data.activity.RealNameActivity;
import com.evterel.fragment.me.wallet.SetPasswordAct;
import com.evterel.fragment.me.wallet.WalletForgetPWAct;
import com.evterel.fragment.shoppingmall.activity.buy.InsertGetAddressActivity;
import com.evterel.fragment.shoppingmall.shoppingcarts.MyShoppingCart;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying: buy now from the goods detail, confirm the order with an address added and picked, pay it
 * from the balance with the buyer's pay password; and the rules the payment rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyOrderTest {

    /** A seller's goods item on sale: its id. */
    public static String goods(String name, String price, String... more) throws Exception {
        // Each goods item gets its own seller, named after the goods item.
        Client seller = Client.register("卖家" + name);
        // The three fixed key/value pairs come first, then the extra pairs are appended. For
        // example, goods("梅花图", "100", "goodsType", "1") sends eight strings.
        String[] kv = new String[6 + more.length];
        kv[0] = "phone";
        kv[1] = seller.phone;
        kv[2] = "name";
        kv[3] = name;
        kv[4] = "price";
        kv[5] = price;
        System.arraycopy(more, 0, kv, 6, more.length);
        return seller.post("/test/goods", kv).getString("goodsId");
    }

    /** The next screen of that kind the activity starts (screens started before, e.g. by signing in, skipped). */
    /** The buyer buys the goods through the server's calls (an address, an order, paid from the balance): its order id. */
    public static String buy(Client buyer, String goodsId) throws Exception {
        // The buyer is funded and given a pay password here, so the pay call below can use the
        // same password without any screens.
        credit(buyer, 1000);
        setUser(buyer, "walletPayPwd", "123456");
        buyer.post("/tyjserver/buyer/saveReceiveAddr", "receName", "李四", "contactPhone", "13900139000",
                "reProvince", "江苏省", "reCity", "南京市", "reCounty", "鼓楼区", "reStreet", "中山路2号");
        // The address just saved is fetched back as the default, to get its receiveId.
        String receiveId = buyer.post("/tyjserver/buyer/getDefault").getJSONObject("data").getString("receiveId");
        // goodsIds is sent as a bracketed list, here holding one id.
        String orderId = buyer.post("/tyjserver/order/create", "goodsIds", "[" + goodsId + "]", "receiveId", receiveId)
                .getJSONObject("data").getString("orderId");
        buyer.post("/tyjserver/order/pay", "orderId", orderId, "balance", "500", "type", "1", "password", "123456");
        return orderId;
    }

    /**
     * Skips started intents that have no component or are for another screen, and returns the
     * first one for the given screen. The loop has no other way out.
     */
    public static Intent next(Activity from, Class<?> screen) {
        while (true) {
            Intent intent = nextStarted(from);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
    }

    /**
     * The detail screen expects the key "goodsid" in lower case. After the name appears, settle
     * runs the remaining loads, so later taps see the loaded state.
     */
    static CollectionDetailsActivity detail(String goodsId, String name) {
        CollectionDetailsActivity detail = open(CollectionDetailsActivity.class,
                new Intent().putExtra("goodsid", goodsId).putExtra("pageInto", "b"));
        waitForText(detail.getWindow().getDecorView(), name);
        settle();
        return detail;
    }

    /** From the goods detail through buy now, an address added and picked, to the pay screen. */
    static PayOrderActivityN buyNow(String goodsId, String name) {
        return submit(confirm(goodsId, name));
    }

    /** From the goods detail through buy now to the confirmation with an address added and picked. */
    static BeSureOrderActivity confirm(String goodsId, String name) {
        CollectionDetailsActivity detail = detail(goodsId, name);
        // Buy now starts the confirmation screen, which is then opened from that very intent.
        detail.findViewById(R.id.right_now_topay).performClick();
        BeSureOrderActivity order = open(BeSureOrderActivity.class, next(detail, BeSureOrderActivity.class));
        // A freshly signed-in buyer has no address yet.
        waitFor("no address yet", () -> order.findViewById(R.id.no_address).getVisibility() == View.VISIBLE);
        order.findViewById(R.id.address).performClick();
        Intent pick = next(order, SelectAddressActivity.class);
        // This screen is built with a controller, not with open, so it can be paused and resumed
        // below.
        ActivityController<SelectAddressActivity> select = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup();
        click(select.get().findViewById(R.id.add_new_address), "新增收货地址");
        InsertGetAddressActivity insert = open(InsertGetAddressActivity.class, next(select.get(), InsertGetAddressActivity.class));
        // ids and values are parallel arrays: the field at index i gets the value at index i.
        int[] ids = {R.id.et_name, R.id.et_phone, R.id.et_province, R.id.et_city, R.id.et_area, R.id.et_addr};
        String[] values = {"张三", "13800138000", "浙江省", "杭州市", "西湖区", "文三路1号"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) insert.findViewById(ids[i])).setText(values[i]);
        }
        click(insert.findViewById(R.id.tv_save), "保存");
        // Saving closes the insert screen.
        waitFor("address saved", insert::isFinishing);
        // Pausing and resuming the select screen stands in for coming back to it from the insert
        // screen, before its list is searched for the new address.
        select.pause().resume();
        ListView list = select.get().findViewById(R.id.management_address);
        waitForText(list, "张三");
        // Tapping the first row picks that address and closes the select screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(select.get().isFinishing());
        // Robolectric does not return results by itself, so RESULT_OK is handed to the order
        // screen on the pick intent. The order screen then shows the joined address.
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("浙江省杭州市西湖区文三路1号", ((TextView) order.findViewById(R.id.address_address)).getText().toString());
        return order;
    }

    static PayOrderActivityN submit(BeSureOrderActivity order) {
        click(order.getWindow().getDecorView(), "提交订单");
        PayOrderActivityN pay = open(PayOrderActivityN.class, next(order, PayOrderActivityN.class));
        // A non-empty balance text means the account has loaded.
        waitFor("the balance shown", () -> ((TextView) pay.findViewById(R.id.tv_change2)).getText().length() > 0);
        return pay;
    }

    /** Taps pay now and types the password on the password screen; answers the pay screen's next screen. */
    static void payWithPassword(PayOrderActivityN pay, String password) {
        // Pay now has to open the password screen first.
        pay.findViewById(R.id.payrightnow_button).performClick();
        Intent ask = nextStarted(pay);
        assertEquals(PassWordActivity.class.getName(), ask.getComponent().getClassName());
        PassWordActivity pw = open(PassWordActivity.class, ask);
        ((EditText) pw.findViewById(R.id.et_password)).setText(password);
        assertEquals(101, shadowOf(pw).getResultCode());
        // Returns code 101 and the password screen's intent to the pay screen, as closing that
        // screen would.
        shadowOf(pay).receiveResult(ask, 101, shadowOf(pw).getResultIntent());
    }

    @Test
    public void buyNowConfirmWithANewAddressAndPayFromTheBalance() throws Exception {
        String goodsId = goods("春山图", "120");
        Client buyer = signIn("买家");
        credit(buyer, 200);
        setUser(buyer, "walletPayPwd", "123456");
        PayOrderActivityN pay = buyNow(goodsId, "春山图");
        // The order amount shows two decimals. The usable balance shows 120.0, which is the price
        // and not the 200 held.
        assertEquals("120.00", ((TextView) pay.findViewById(R.id.tv_dingdanyue)).getText().toString());
        assertEquals("120.0", ((TextView) pay.findViewById(R.id.tv_change2)).getText().toString());
        // Choosing the balance covers the whole 120, so nothing is left to pay.
        pay.findViewById(R.id.iv_change).performClick();
        assertEquals("0.00", ((TextView) pay.findViewById(R.id.tv_realpay)).getText().toString());

        payWithPassword(pay, "123456");
        Intent done = nextStarted(pay);
        assertEquals(PaySuccess.class.getName(), done.getComponent().getClassName());
        assertEquals("1", done.getStringExtra("tianbaoPayFlag"));
        PaySuccess success = open(PaySuccess.class, done);
        assertTrue(texts(success).toString(), texts(success).contains("订单支付成功"));
        // 200 - 120 leaves 80.00.
        assertEquals("80.00", buyer.post("/tyjserver/account/queryAcctInfo").getJSONObject("data").getString("available"));

        // the goods are sold now: buying again is refused on the detail page
        CollectionDetailsActivity again = detail(goodsId, "春山图");
        // The condition idles once and returns true, so this only runs the pending tasks once.
        waitFor("state loaded", () -> { idle(); return true; });
        again.findViewById(R.id.right_now_topay).performClick();
        waitFor("refused", () -> "该藏品已经被预订或已出售！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWrongPasswordAsksAgainAndTooLittleBalanceNeedsAnotherWay() throws Exception {
        String goodsId = goods("秋江图", "100");
        Client buyer = signIn("买家二");
        credit(buyer, 150);
        setUser(buyer, "walletPayPwd", "654321");
        PayOrderActivityN pay = buyNow(goodsId, "秋江图");
        pay.findViewById(R.id.iv_change).performClick();
        // 111111 does not match the 654321 that was set.
        payWithPassword(pay, "111111");
        waitFor("wrong password", () -> "密码错误,请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong password, the password screen is started again, and the balance is
        // unchanged.
        assertEquals(PassWordActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        assertEquals("150.00", buyer.post("/tyjserver/account/queryAcctInfo").getJSONObject("data").getString("available"));

        Client poor = signIn("买家三");
        credit(poor, 30);
        setUser(poor, "walletPayPwd", "123456");
        PayOrderActivityN short1 = buyNow(goods("夏荷图", "100"), "夏荷图");
        short1.findViewById(R.id.iv_change).performClick();
        // 100 - 30 from the balance leaves 70.0 to pay.
        assertEquals("70.0", ((TextView) short1.findViewById(R.id.tv_realpay)).getText().toString());
        short1.findViewById(R.id.payrightnow_button).performClick();
        // The balance alone can't cover the order, and no other way was chosen, so paying is
        // refused.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // the rest by WeChat: the stand-in answers the payment cancelled, so nothing is paid
        short1.findViewById(R.id.rl_weixin).performClick();
        short1.findViewById(R.id.payrightnow_button).performClick();
        Intent wx = next(short1, WXPayEntryActivity.class);
        assertEquals("正常调起支付", ShadowToast.getTextOfLatestToast());
        open(WXPayEntryActivity.class, wx);
        // Nothing was taken, not even the balance part.
        assertEquals("30.00", poor.post("/tyjserver/account/queryAcctInfo").getJSONObject("data").getString("available"));
    }

    @Test
    public void anInviterTakesTenPercentOffAlipayIsNeverPaidAndAMissingOrForgottenPasswordIsAskedFor() throws Exception {
        Client inviter = Client.register("邀请人");
        String goodsId = goods("梅花图", "100", "goodsType", "1");
        Client buyer = signIn("新买家");
        credit(buyer, 100);
        BeSureOrderActivity order = confirm(goodsId, "梅花图");
        ((EditText) order.findViewById(R.id.code_or_phone)).setText(inviter.userId);
        order.findViewById(R.id.btn_jy).performClick();
        waitForText(order.findViewById(R.id.user_nick), "邀请人");
        // Ten percent off: 100 becomes 90.0.
        assertEquals("90.0", ((TextView) order.findViewById(R.id.total_price)).getText().toString());
        PayOrderActivityN pay = submit(order);
        assertEquals("90.00", ((TextView) pay.findViewById(R.id.tv_dingdanyue)).getText().toString());

        // Alipay: the stand-in never answers paid
        pay.findViewById(R.id.rl_zhifubao).performClick();
        pay.findViewById(R.id.payrightnow_button).performClick();
        Intent ali = next(pay, MallZfbPayActivity.class);
        open(MallZfbPayActivity.class, ali);
        // The Alipay screen leads to the success screen with zfbPayFlag "0".
        assertEquals("0", next(pay, PaySuccess.class).getStringExtra("zfbPayFlag"));

        // from the balance with no pay password set: asked to set one
        PayOrderActivityN again = open(PayOrderActivityN.class, new Intent().putExtra("orderId", pay.getIntent()
                .getStringExtra("orderId")).putExtra("price", "90.00").putExtra("maxTianbao", "0"));
        waitFor("the balance shown", () -> ((TextView) again.findViewById(R.id.tv_change2)).getText().length() > 0);
        again.findViewById(R.id.iv_change).performClick();
        again.findViewById(R.id.payrightnow_button).performClick();
        waitFor("asked", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .contains("您还没有设置支付密码，是否需要设置"));
        // Answering "是" opens the screen for setting a password.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "是");
        assertEquals(SetPasswordAct.class.getName(), next(again, SetPasswordAct.class).getComponent().getClassName());

        // forgotten password: without a real name on record, asked to verify it first
        PassWordActivity pw = open(PassWordActivity.class, new Intent());
        pw.findViewById(R.id.tv_forgetpassword).performClick();
        waitFor("asked for the real name", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "是");
        // With no ID card on record, the buyer is sent to the real-name screen with jumpFlag "4".
        assertEquals("4", next(pw, RealNameActivity.class).getStringExtra("jumpFlag"));
        // Once an ID card is on record, "forgotten password" goes straight to the wallet reset
        // screen.
        setUser(buyer, "idCard", "110101199003071234");
        PassWordActivity pw2 = open(PassWordActivity.class, new Intent());
        pw2.findViewById(R.id.tv_forgetpassword).performClick();
        assertEquals(WalletForgetPWAct.class.getName(), next(pw2, WalletForgetPWAct.class).getComponent().getClassName());
    }

    @Test
    public void deselectingTianbaoWithTheBalanceSelectedShowsTheRestRounded() throws Exception {
        // PayOrderActivityN 394: balance and 添宝 selected, then 添宝 deselected, showed "70.19999999999999"
        String goodsId = goods("冬雪图", "100.3", "goodsRate", "80");
        Client buyer = signIn("买家四");
        // Balance 30.1 against a price of 100.3.
        credit(buyer, 30.1);
        setUser(buyer, "points", "100");
        PayOrderActivityN pay = buyNow(goodsId, "冬雪图");
        TextView realpay = pay.findViewById(R.id.tv_realpay);
        pay.findViewById(R.id.iv_change).performClick();
        pay.findViewById(R.id.iv_tianbao).performClick();
        assertEquals("0.00", realpay.getText().toString());
        pay.findViewById(R.id.iv_tianbao).performClick();
        // 100.3 - 30.1 = 70.2, shown without float noise.
        assertEquals("70.2", realpay.getText().toString());
    }

    @Test
    public void removingSoldOutGoodsShowsTheTotalAndDiscountOfTheRest() throws Exception {
        // BeSureOrderActivity 419: the sold-out goods were taken out, but the total and discount stayed as before
        String kept = goods("兰草图", "100", "goodsType", "1"), gone = goods("竹石图", "50", "goodsType", "1");
        Client buyer = signIn("清单买家");
        setUser(buyer, "inviterId", Client.register("清单邀请人").userId);
        buyer.post("/tyjserver/buyer/saveReceiveAddr", "receName", "李四", "contactPhone", "13900139000",
                "reProvince", "江苏省", "reCity", "南京市", "reCounty", "鼓楼区", "reStreet", "中山路2号");
        buyer.post("/test/cart", "phone", buyer.phone, "goodsId", kept);
        buyer.post("/test/cart", "phone", buyer.phone, "goodsId", gone);
        MyShoppingCart cart = open(MyShoppingCart.class, new Intent());
        // Waits for the second item's name, so both cart rows are loaded.
        waitForText(cart.findViewById(android.R.id.content), "竹石图");
        cart.findViewById(R.id.cb_allSelect).performClick();
        settle();
        cart.findViewById(R.id.tv_settlement).performClick();
        BeSureOrderActivity order = open(BeSureOrderActivity.class, next(cart, BeSureOrderActivity.class));
        // (100 + 50) × 0.9 = 135.0.
        assertEquals("135.0", ((TextView) order.findViewById(R.id.total_price)).getText().toString());
        // Another buyer buys "竹石图" first, so it is sold out when this order is submitted.
        buy(Client.register("抢先买家"), gone);

        click(order.getWindow().getDecorView(), "提交订单");
        waitFor("sold out asked", () -> ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Only "兰草图" is left: 100 × 0.9 = 90.0, with 10.0 off.
        assertEquals("90.0", ((TextView) order.findViewById(R.id.total_price)).getText().toString());
        assertEquals("—¥  10.0", ((TextView) order.findViewById(R.id.yh_price)).getText().toString());
    }
}
