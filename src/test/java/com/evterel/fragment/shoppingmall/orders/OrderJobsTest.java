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

import android.content.Intent;
import android.widget.EditText;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.fragment.shoppingmall.activity.sell.SendGoodsActivity;
import com.evterel.fragment.shoppingmall.orders.activity.BuyersOrderActivity;
import com.evterel.fragment.shoppingmall.orders.activity.SellorOrders;
import com.example.tyjcustom.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seller's and the buyer's order tabs: an order paid by the buyer is shipped by the seller and received. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /** A seller's goods on sale, and a buyer's paid order for it (the buying jobs' outcome). */
    static String[] paidOrder(Client seller, Client buyer, String name) throws Exception {
        String goodsId = seller.post("/test/goods", "phone", seller.phone, "name", name, "price", "300").getString("goodsId");
        buyer.post("/tyjserver/buyer/saveReceiveAddr", "receName", "王五", "contactPhone", buyer.phone,
                "reProvince", "浙江", "reCity", "杭州", "reCounty", "西湖区", "reStreet", "文三路1号");
        String receiveId = buyer.post("/tyjserver/buyer/getDefault").getJSONObject("data").getString("receiveId");
        JSONObject order = buyer.post("/tyjserver/order/create", "goodsIds", "[" + goodsId + "]", "receiveId", receiveId)
                .getJSONObject("data");
        TestSupport.setUser(buyer, "buyerPayPwd", "123456");
        TestSupport.credit(buyer, 300);
        buyer.post("/tyjserver/order/pay", "orderId", order.getString("orderId"), "type", "1", "password", "123456",
                "balance", "300");
        return new String[] {order.getString("orderId"), goodsId};
    }

    @Test
    public void theSellerShipsAPaidOrderAndTheBuyerSeesItShippedAndReceivesIt() throws Exception {
        Client buyer = Client.register("买家甲");
        Client seller = TestSupport.signIn("卖家甲");
        paidOrder(seller, buyer, "秋山图");

        SellorOrders orders = open(SellorOrders.class, new Intent().putExtra("item", "2"));
        waitForText(orders.getWindow().getDecorView(), "买家甲");
        orders.findViewById(R.id.send_order).performClick();
        Intent ship = nextStarted(orders);
        assertEquals("dingsend", ship.getStringExtra("type"));
        SendGoodsActivity send = open(SendGoodsActivity.class, ship);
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
        BuyersOrderActivity mine = open(BuyersOrderActivity.class, new Intent().putExtra("item", "3"));
        waitForText(mine.getWindow().getDecorView(), "秋山图");
        click(mine.getWindow().getDecorView(), "确认收货");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        settle();
        assertTrue(texts(mine).toString(), !texts(mine).contains("确认收货"));
    }
}
