/*
 * Robolectric tests of the seller's after-sales screens. receivedOrder gives an order the buyer
 * has received. The buyer then applies for a return and ships the goods back through server calls,
 * and the seller confirms receipt on CustomerDetailsActivity. Screens are reached from
 * StoreHomeActivity or opened with the return's id, and results are read from toasts and started
 * intents.
 */
package com.evterel.fragment.shoppingmall.orders.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.fragment.shoppingmall.activity.sell.StoreBackOfficeTest.receivedOrder;
import static com.evterel.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.shoppingmall.activity.StoreHomeActivity;
import com.evterel.utils.URLTOServer;
import com.example.tyjcustom.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seller's after-sales list, a return's detail and confirming the goods back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SellerReturnsTest {

    @Test
    public void theSellerConfirmsAReturnedGoodsReceived() throws Exception {
        Client buyer = Client.register("退货买家乙");
        Client seller = signIn("售后卖家");
        String[] ids = receivedOrder(seller, buyer, "寒江图");
        // mallGoodsOrder joins the two ids from receivedOrder with an underscore. The return id is
        // read from the buyer's first entry, and that entry is this return because the buyer was
        // just registered.
        buyer.post("/tyjserver/backGoods/applyBackGoods", "mallGoodsOrder", ids[0] + "_" + ids[1], "reason", "七天无理由退货");
        String id = buyer.post("/tyjserver/backGoods/getBackGoodsInfo", "page", "1", "pageSize", "10")
                .getJSONObject("data").getJSONArray("goods").getJSONObject(0).getString("id");

        StoreHomeActivity home = open(StoreHomeActivity.class, new Intent());
        settle();
        home.findViewById(R.id.shop_goto_refund).performClick();
        // shop_goto_refund starts the after-sales list, and the started intent is opened as a real
        // activity.
        CustomerServiceActivity list = open(CustomerServiceActivity.class, started(home, CustomerServiceActivity.class));
        waitForText(list.getWindow().getDecorView(), "已申请退货");
        click(list.getWindow().getDecorView(), "寒江图");
        // The detail intent is kept so the same return can be reopened later with fresh server
        // data.
        Intent detailIntent = started(list, CustomerDetailsActivity.class);
        CustomerDetailsActivity applied = open(CustomerDetailsActivity.class, detailIntent);
        waitForText(applied.getWindow().getDecorView(), "已申请退货");
        // Before the buyer ships the goods back, the detail shows no 确认收货.
        assertFalse(texts(applied).contains("确认收货"));

        buyer.post("/tyjserver/backGoods/backGoods", "Id", id, "expressId", "SF99887766", "expressName", "顺丰快递");
        CustomerDetailsActivity detail = open(CustomerDetailsActivity.class, detailIntent);
        waitForText(detail.getWindow().getDecorView(), "买家已发货");
        // Once receipt is confirmed, tapping tv_shouhuo again starts the logistics screen with the
        // return's tracking number and the company code "shunfeng". The same button therefore
        // changes what it does.
        detail.findViewById(R.id.tv_shouhuo).performClick();
        settle();
        assertEquals("确认收货成功!", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_shouhuo).performClick();
        Intent logistics = started(detail, com.evterel.fragment.shoppingmall.activity.buy.activity.ViewLogisticsActivity.class);
        assertEquals("SF99887766", logistics.getStringExtra("LogisticsNum"));
        assertEquals("shunfeng", logistics.getStringExtra("LogisticsType"));

        // A new list opened after the confirmation shows the return as 已完成.
        CustomerServiceActivity after = open(CustomerServiceActivity.class, new Intent());
        waitForText(after.getWindow().getDecorView(), "已完成");
    }

    @Test
    public void anExpiredSessionSignsInAgainAndConfirmsTheReturn() throws Exception {
        // CustomerDetailsActivity 245: on noLogin only the seller session was asked again, so nothing was confirmed
        Client buyer = Client.register("退货买家丙");
        Client seller = signIn("售后卖家二");
        String[] ids = receivedOrder(seller, buyer, "秋林图");
        buyer.post("/tyjserver/backGoods/applyBackGoods", "mallGoodsOrder", ids[0] + "_" + ids[1], "reason", "七天无理由退货");
        String id = buyer.post("/tyjserver/backGoods/getBackGoodsInfo", "page", "1", "pageSize", "10")
                .getJSONObject("data").getJSONArray("goods").getJSONObject(0).getString("id");
        buyer.post("/tyjserver/backGoods/backGoods", "Id", id, "expressId", "SF99887755", "expressName", "顺丰快递");
        // Opened directly with the return id as the "id" extra.
        CustomerDetailsActivity detail = open(CustomerDetailsActivity.class, new Intent().putExtra("id", id));
        waitForText(detail.getWindow().getDecorView(), "买家已发货");
        // the server forgets the device's session, as when it expires
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new okhttp3.Request.Builder().url(URLTOServer.doExitApp)
                .post(okhttp3.RequestBody.create(null, new byte[0])).build()).execute().close();
        // Tapped with no session on the server, the confirm must still end in the success toast. A
        // dialog must have been shown, since isShowing is called on the latest one, and it must be
        // closed by the end.
        detail.findViewById(R.id.tv_shouhuo).performClick();
        settle();
        assertEquals("确认收货成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
