/*
 * Covers two order screens against the test server. One is a seller editing the carrier and
 * waybill of a shipped order. The other is the buyer's order search, with its saved history and
 * the delete and pay actions on its results. Orders and goods are created straight through /test
 * endpoints, and the goods helper prices every goods at 500. Each check reads what a reopened
 * screen shows or what the server returns, not only the field just typed.
 */
package com.evterel.fragment.shoppingmall.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evterel.TestSupport;
import com.evterel.fragment.shoppingmall.activity.buy.activity.PayOrderActivityN;
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A seller changing a shipment; the buyer's order search with its local history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrdersTest {

    @Test
    public void sellerChangesTheCarrierAndWaybillOfAShippedOrder() throws Exception {
        TestSupport.Client seller = signIn("改单卖家");
        seller.post("/test/shop", "phone", seller.phone, "name", "改单小店");
        String work = seller.post("/test/work", "phone", seller.phone, "name", "寒林图").getString("data");
        String goodsId = seller.post("/tyjserver/goods/addGoodsInfo", "worksId", work).getJSONObject("data").getString("goodsId");
        TestSupport.Client buyer = TestSupport.Client.register("改单买家");
        // State "3" with carrier EMS and waybill E100 gives an already-shipped order whose
        // shipment the screen loads.
        String order = buyer.post("/test/order", "phone", buyer.phone, "goodsId", goodsId, "state", "3",
                "carrier", "EMS", "waybill", "E100").getString("data");

        EditSendGoodsActivity edit = open(EditSendGoodsActivity.class, new Intent().putExtra("orderId", order));
        // Seeing E100 in the waybill field shows the shipment has loaded before the carrier is
        // changed.
        waitFor("the shipment", () -> "E100".equals(((EditText) edit.findViewById(R.id.et_wuliu_num)).getText().toString()));
        edit.findViewById(R.id.rl_wuliu_company).performClick();
        // The carrier list opens as a popup, found as the application's latest popup window.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "顺丰快递");
        ((EditText) edit.findViewById(R.id.et_wuliu_num)).setText("SF778899");
        edit.findViewById(R.id.send_button).performClick();
        waitFor("changed", () -> "修改发货信息成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening with the same orderId proves the server stored the new carrier.
        EditSendGoodsActivity again = open(EditSendGoodsActivity.class, new Intent().putExtra("orderId", order));
        waitForText(again.findViewById(R.id.tv_wuliu_name), "顺丰快递");
    }

    @Test
    public void orderSearchFindsTheBuyersMatchingOrdersAndKeepsTheQuery() throws Exception {
        TestSupport.Client buyer = signIn("搜单买家");
        TestSupport.Client other = TestSupport.Client.register("山居卖家"), seller = TestSupport.Client.register("书法卖家");
        // The buyer gets two orders from different shops. 山居图 in state 1 shows as 等待付款, and 行书条幅
        // in state 4 shows as 交易成功.
        buyer.post("/test/order", "phone", buyer.phone, "goodsId", goods(other, "山居图"), "state", "1");
        buyer.post("/test/order", "phone", buyer.phone, "goodsId", goods(seller, "行书条幅"), "state", "4");
        SelectOrderActivity search = open(SelectOrderActivity.class, new Intent());
        // tv_cancel submits the search, and with the field empty it is refused with the
        // enter-a-keyword toast.
        search.findViewById(R.id.tv_cancel).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.auto_search)).setText("行书");
        search.findViewById(R.id.tv_cancel).performClick();
        // 行书 matches only 行书条幅, so the results show 交易成功 and nothing from the other shop or the
        // unpaid order. Shop names read as the registered name followed by 的店.
        SelectOrdersReasonActivity found = open(SelectOrdersReasonActivity.class, started(search, SelectOrdersReasonActivity.class));
        View list = found.findViewById(android.R.id.content);
        waitForText(list, "交易成功");
        assertFalse(texts(list).contains("山居卖家的店"));
        assertFalse(texts(list).contains("等待付款"));

        // A fresh search screen must list 行书 in its history, so the query was kept on the device.
        SelectOrderActivity later = open(SelectOrderActivity.class, new Intent());
        waitForText(later.findViewById(R.id.search_history), "行书");

        buyer.post("/test/order", "phone", buyer.phone, "goodsId", goods(seller, "松下问童图"), "state", "0");
        // The results screen is opened directly with search_content. A state 0 order shows as 交易关闭
        // and offers 删除订单.
        SelectOrdersReasonActivity closed = open(SelectOrdersReasonActivity.class, new Intent().putExtra("search_content", "松下"));
        waitForText(closed.findViewById(android.R.id.content), "交易关闭");
        click(closed.findViewById(android.R.id.content), "删除订单");
        waitFor("deleted", () -> "订单删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's order list for key 松下 must then be empty, showing the delete reached the
        // server.
        assertEquals(0, buyer.post("/tyjserver/order/borders", "page", "1", "pageSize", "8", "key", "松下")
                .getJSONObject("data").getJSONArray("orders").length());

        SelectOrdersReasonActivity unpaid = open(SelectOrdersReasonActivity.class, new Intent().putExtra("search_content", "山居"));
        waitForText(unpaid.findViewById(android.R.id.content), "山居图");
        click(unpaid.findViewById(android.R.id.content), "付款");
        PayOrderActivityN pay = open(PayOrderActivityN.class, started(unpaid, PayOrderActivityN.class));
        // The unpaid order's 付款 opens payment with price "500.00", the goods' 500 written with two
        // decimals.
        assertEquals("500.00", pay.getIntent().getStringExtra("price"));
    }

    // SelectOrdersReasonActivity 948-955: a goods picture in an order row opened the order at the grid cell's index
    @Test
    public void aGoodsPictureInTheSecondRowOpensThatRowsOrder() throws Exception {
        TestSupport.Client buyer = signIn("点图买家");
        TestSupport.Client seller = TestSupport.Client.register("点图卖家");
        String first = buyer.post("/test/order", "phone", buyer.phone, "goodsId", goods(seller, "竹石图一"), "state", "4").getString("data");
        String second = buyer.post("/test/order", "phone", buyer.phone, "goodsId", goods(seller, "竹石图二"), "state", "4").getString("data");
        SelectOrdersReasonActivity found = open(SelectOrdersReasonActivity.class, new Intent().putExtra("search_content", "竹石"));
        ListView list = found.findViewById(R.id.lv_listview);
        // Waits until both rows are laid out, so a second child exists at index 1.
        waitFor("two orders", () -> list.getChildCount() == 2);
        View row = list.getChildAt(1);
        // The test does not assume a row order; the row's own text decides which of the two orders
        // it holds.
        String rowsOrder = texts(row).contains("竹石图一") ? first : second;
        ((View) row.findViewById(R.id.work_pic).getParent()).performClick(); // the picture's cell takes the tap
        assertEquals(rowsOrder, started(found, OrderDetailsActivity.class).getStringExtra("orderId"));
    }

    /** A seller's goods on sale (the listing jobs' outcome), by name. */
    private static String goods(TestSupport.Client seller, String name) throws Exception {
        // Creates goods on sale for the seller at price 500 and returns their goodsId.
        return seller.post("/test/goods", "phone", seller.phone, "name", name, "price", "500").getString("goodsId");
    }
}
