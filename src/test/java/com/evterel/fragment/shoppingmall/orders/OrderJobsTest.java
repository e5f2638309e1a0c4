/*
 * Robolectric tests of the buyer's and seller's order tabs against a test server. pendingOrder
 * makes goods, a default receiving address and an unpaid order through server calls, and paidOrder
 * then pays that order from the buyer's wallet. The tests open SellorOrders or BuyersOrderActivity
 * on a tab chosen by the "item" extra and tap buttons in rows found by rowOf. They confirm the
 * latest dialog and check toasts, started intents or the texts left on screen. settle lets server
 * replies arrive before anything is read.
 */
package com.evterel.fragment.shoppingmall.orders;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.fragment.shoppingmall.activity.sell.SendGoodsActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionDetailsActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.PayOrderActivityN;
import com.evterel.fragment.shoppingmall.orders.activity.BuyersOrderActivity;
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;
import com.evterel.fragment.shoppingmall.orders.activity.SellorOrders;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seller's and the buyer's order tabs: an order paid by the buyer is shipped by the seller and received. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /** A seller's goods on sale, and a buyer's paid order for it (the buying jobs' outcome). */
    static String[] paidOrder(Client seller, Client buyer, String name) throws Exception {
        // Sets a wallet payment password and credits 120, the price pendingOrder gives every goods
        // item. It then pays with type "1", that password and a balance of 120, so the wallet
        // covers the whole order. Returns the same {orderId, goodsId} pair as pendingOrder.
        String[] order = pendingOrder(seller, buyer, name);
        TestSupport.setUser(buyer, "walletPayPwd", "123456");
        TestSupport.credit(buyer, 120);
        buyer.post("/tyjserver/order/pay", "orderId", order[0], "type", "1", "password", "123456", "balance", "120");
        return order;
    }

    @Test
    public void theSellerShipsAPaidOrderAndTheBuyerSeesItShippedAndReceivesIt() throws Exception {
        // The buyer is only registered while the seller is signed in, so the seller ships first
        // and the buyer signs in later to receive.
        Client buyer = Client.register("买家甲");
        Client seller = TestSupport.signIn("卖家甲");
        paidOrder(seller, buyer, "秋山图");

        SellorOrders orders = open(SellorOrders.class, new Intent().putExtra("item", "2"));
        waitForText(orders.getWindow().getDecorView(), "买家甲");
        // send_order starts the shipping screen with type "dingsend", and that intent is opened as
        // a real SendGoodsActivity.
        orders.findViewById(R.id.send_order).performClick();
        Intent ship = nextStarted(orders);
        assertEquals("dingsend", ship.getStringExtra("type"));
        SendGoodsActivity send = open(SendGoodsActivity.class, ship);
        // Sending with no tracking number only shows a toast. The company is then picked by its
        // text in the latest popup window.
        send.findViewById(R.id.send_button).performClick();
        assertEquals("您还没有填写物流单号！", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.rl_wuliu_company).performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "顺丰快递");
        ((EditText) send.findViewById(R.id.et_wuliu_num)).setText("SF1234567890");
        send.findViewById(R.id.send_button).performClick();
        settle();
        assertEquals("发货成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(SellorOrders.class.getName(), nextStarted(send).getComponent().getClassName());

        TestSupport.signIn(buyer);
        // Tab "3" shows the shipped order with 确认收货. Once the dialog is confirmed, that text must
        // be gone from the screen.
        BuyersOrderActivity mine = open(BuyersOrderActivity.class, new Intent().putExtra("item", "3"));
        waitForText(mine.getWindow().getDecorView(), "秋山图");
        click(mine.getWindow().getDecorView(), "确认收货");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        settle();
        assertTrue(texts(mine).toString(), !texts(mine).contains("确认收货"));
    }

    @Test
    public void aPendingOrderIsPaidFromItsTabOrCancelledWithAReasonThenDeleted() throws Exception {
        Client seller = Client.register("卖家乙");
        Client buyer = TestSupport.signIn("买家乙");
        String[] toPay = pendingOrder(seller, buyer, "溪山行旅");
        pendingOrder(seller, buyer, "寒江独钓");

        // Cancelling needs a reason row, rl_dontwant, picked in the dialog before tv_save.
        BuyersOrderActivity mine = open(BuyersOrderActivity.class, new Intent().putExtra("item", "1"));
        rowOf(mine, "寒江独钓").findViewById(R.id.cancle_order).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.rl_dontwant).performClick();
        reasons.findViewById(R.id.tv_save).performClick();
        settle();
        // buy_order on the remaining pending row must start PayOrderActivityN with that row's own
        // orderId, even though the list changed after the cancel.
        rowOf(mine, "溪山行旅").findViewById(R.id.buy_order).performClick();
        Intent pay = nextStarted(mine);
        assertEquals(PayOrderActivityN.class.getName(), pay.getComponent().getClassName());
        assertEquals(toPay[0], pay.getStringExtra("orderId"));

        // Tab "5" lists cancelled orders. After the delete, a newly opened tab must not list the
        // order, so the server has removed it and not only the view.
        BuyersOrderActivity cancelled = open(BuyersOrderActivity.class, new Intent().putExtra("item", "5"));
        waitForText(cancelled.getWindow().getDecorView(), "寒江独钓");
        click(cancelled.getWindow().getDecorView(), "删除订单");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        settle();
        assertTrue(!texts(open(BuyersOrderActivity.class, new Intent().putExtra("item", "5"))).contains("寒江独钓"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void twoCancelledOrdersDeletedBeforeTheFirstAnswerLeaveOnlyTheThird() throws Exception {
        Client seller = Client.register("卖家丁");
        Client buyer = TestSupport.signIn("买家丁");
        // Each order is cancelled directly on the server, so the tab opens with three cancelled
        // rows.
        for (String name : new String[] {"清明上河", "千里江山", "鹊华秋色"}) {
            buyer.post("/tyjserver/order/cancel", "orderId", pendingOrder(seller, buyer, name)[0], "reason", "我不想买了");
        }
        BuyersOrderActivity cancelled = open(BuyersOrderActivity.class, new Intent().putExtra("item", "5"));
        // The h2000dp height lets all three rows be laid out at once, so rowOf can find each one.
        // Both rows are captured before any tap, and the second delete is confirmed before settle
        // lets the first reply arrive. Then both the same screen and a new one must keep only
        // 清明上河.
        View first = rowOf(cancelled, "鹊华秋色"), second = rowOf(cancelled, "千里江山");
        for (View row : new View[] {first, second}) {
            row.findViewById(R.id.tv_detorder).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        }
        settle();
        for (Activity tab : new Activity[] {cancelled, open(BuyersOrderActivity.class, new Intent().putExtra("item", "5"))}) {
            java.util.List<String> shown = texts(tab);
            assertTrue(shown.toString(), shown.contains("清明上河") && !shown.contains("鹊华秋色") && !shown.contains("千里江山"));
        }
    }

    @Test
    public void aPaidOrderShowsInTheToShipTabOpenedLater() throws Exception {
        paidOrder(Client.register("卖家己"), TestSupport.signIn("买家己"), "鹊华秋色");
        BuyersOrderActivity mine = open(BuyersOrderActivity.class, new Intent().putExtra("item", "1"));
        ((ViewPager) mine.findViewById(R.id.moretab_viewPager)).setCurrentItem(2);
        settle();
        waitForText(mine.getWindow().getDecorView(), "鹊华秋色");
    }

    @Test
    public void remindingTheSellerOfOnePaidOrderLeavesAnotherRemindable() throws Exception {
        Client seller = Client.register("卖家戊");
        Client buyer = TestSupport.signIn("买家戊");
        paidOrder(seller, buyer, "早春图");
        paidOrder(seller, buyer, "窠石平远");
        // Tab "0" lists both paid orders. Rows are built through the adapter's getView, so both
        // can be reached without scrolling.
        ListView list = open(BuyersOrderActivity.class, new Intent().putExtra("item", "0")).findViewById(R.id.lv_listview);
        for (int row = 0; row < 2; row++) {
            // The toast is reset on each round so the first row's 催单成功 cannot pass for the
            // second's. A tap must show no toast until its dialog is confirmed.
            ShadowToast.reset();
            list.getAdapter().getView(row, null, list).findViewById(R.id.tv_right).performClick();
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
            settle();
            assertEquals("催单成功", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aGoodsLineInAnOrderDetailOpensTheGoodsOrSaysItIsOffTheShelf() throws Exception {
        Client seller = Client.register("卖家丙");
        Client buyer = TestSupport.signIn("买家丙");
        String[] order = paidOrder(seller, buyer, "富春山居");
        // Opened as the buyer with band "buysend". Tapping the goods name must start
        // CollectionDetailsActivity with the goods id under the key "goodsid".
        OrderDetailsActivity detail = open(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", order[0]).putExtra("type", "buyer").putExtra("bands", "buysend"));
        waitForText(detail.getWindow().getDecorView(), "富春山居");
        click(detail.getWindow().getDecorView(), "富春山居");
        Intent goods = nextStarted(detail);
        assertEquals(CollectionDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(order[1], goods.getStringExtra("goodsid"));
    }

    /** A seller's goods, and a buyer's order for it that is not paid yet. */
    static String[] pendingOrder(Client seller, Client buyer, String name) throws Exception {
        // Every goods item costs 120, which paidOrder's credit and balance rely on. An address is
        // saved on each call, and the order uses the receiveId from getDefault.
        String goodsId = seller.post("/test/goods", "phone", seller.phone, "name", name, "price", "120").getString("goodsId");
        buyer.post("/tyjserver/buyer/saveReceiveAddr", "receName", "王五", "contactPhone", buyer.phone,
                "reProvince", "浙江", "reCity", "杭州", "reCounty", "西湖区", "reStreet", "文三路1号");
        String receiveId = buyer.post("/tyjserver/buyer/getDefault").getJSONObject("data").getString("receiveId");
        String orderId = buyer.post("/tyjserver/order/create", "goodsIds", "[" + goodsId + "]", "receiveId", receiveId)
                .getJSONObject("data").getString("orderId");
        // Index 0 is used for order actions and index 1 to check the goods link.
        return new String[] {orderId, goodsId};
    }

    /** The list row showing the text. */
    private static View rowOf(Activity screen, String text) {
        // From the first visible view showing the text, climbs to the ListView's direct child, so
        // row buttons can be found by id. The text must sit inside a ListView.
        View v = screen.getWindow().getDecorView();
        TestSupport.waitForText(v, text);
        View found = TestSupport.find(v, text);
        while (!(found.getParent() instanceof ListView)) {
            found = (View) found.getParent();
        }
        return found;
    }
}
