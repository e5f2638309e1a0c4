/*
 * Buys a goods item through server calls and then checks the buyer's screens. The bill list shows
 * the purchase and filters it through a popup, and the message screens, reached from the buyer
 * centre, tell of the payment. The tracking page shows the shipment, and the collected shops list
 * opens a shop's home page. goods, buy and next are taken from BuyOrderTest.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.fragment.shoppingmall.activity.buy.activity.BuyOrderTest.buy;
import static com.evterel.fragment.shoppingmall.activity.buy.activity.BuyOrderTest.goods;
import static com.evterel.fragment.shoppingmall.activity.buy.activity.BuyOrderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.SellActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** After buying: the bill list and its filter, the buyer's messages, tracking the shipment, collected shops. */
@RunWith(RobolectricTestRunner.class)
public class BuyerAccountTest {

    @Test
    public void theBillListShowsThePurchaseAndFiltersIt() throws Exception {
        Client buyer = signIn("记账买家");
        // buy funds the buyer and pays this 120 order from the balance.
        buy(buyer, goods("牡丹图", "120"));
        BuyerAccountActivity bills = open(BuyerAccountActivity.class, new Intent());
        View root = bills.getWindow().getDecorView();
        waitForText(root, "购买藏品");
        assertTrue(texts(root).toString(), texts(root).contains("【购买】") && texts(root).contains("120.00")
                && texts(root).contains("交易完成"));

        bills.findViewById(R.id.tv_filter).performClick();
        // The filter is a popup window, so it is taken from the application, not from the
        // activity's views.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        filter.getContentView().findViewById(R.id.tv_lingqian).performClick();
        // Filtering by balance top-ups leaves no bills, so the empty view shows.
        waitFor("no balance top-ups", () -> bills.findViewById(R.id.noHavebill).getVisibility() == View.VISIBLE);
        bills.findViewById(R.id.tv_filter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_xiaofei).performClick();
        // Filtering by spending brings the purchase back.
        waitFor("spending", () -> bills.findViewById(R.id.noHavebill).getVisibility() != View.VISIBLE
                && texts(root).contains("购买藏品"));
    }

    @Test
    public void messagesTellOfThePaymentAndTheShipmentIsTracked() throws Exception {
        Client buyer = signIn("收消息买家");
        String orderId = buy(buyer, goods("葡萄图", "80"));
        // Records a carrier and a waybill for the order, so the tracking page has a state to show.
        buyer.post("/test/ship", "orderId", orderId, "carrier", "shunfeng", "waybill", "SF100" + orderId);

        SellActivity buyerCentre = open(SellActivity.class, new Intent());
        buyerCentre.findViewById(R.id.iv_message).performClick();
        BuyerMessageActivity messages = open(BuyerMessageActivity.class, next(buyerCentre, BuyerMessageActivity.class));
        messages.findViewById(R.id.shop_account_message).performClick();
        BuyerAccoutMessActivity account = open(BuyerAccoutMessActivity.class, next(messages, BuyerAccoutMessActivity.class));
        waitForText(account.getWindow().getDecorView(), "您的订单已付款成功，等待卖家发货");

        // tracking, as the order screens open it with the waybill and the carrier
        ViewLogisticsActivity track = open(ViewLogisticsActivity.class,
                new Intent().putExtra("LogisticsNum", "SF100" + orderId).putExtra("LogisticsType", "shunfeng"));
        // Robolectric's WebView doesn't fetch pages, so the test fetches the loaded URL itself.
        // The "\A" delimiter reads the whole stream as one token.
        String url = shadowOf((WebView) track.findViewById(R.id.text_news)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("运单号 SF100" + orderId + "（shunfeng）：运输中"));
        }
    }

    @Test
    public void collectedShopsAreListedAndOpened() throws Exception {
        Client seller = Client.register("收藏店主");
        // Creating the goods item also returns the id of the seller's shop.
        String shopId = seller.post("/test/goods", "phone", seller.phone, "name", "兰石图", "price", "60").getString("shopId");
        Client buyer = signIn("收藏店铺者");
        // Marks that shop as collected by the buyer.
        buyer.post("/test/mark", "phone", buyer.phone, "kind", "collectShop", "targetId", shopId);
        CollectionShops shops = open(CollectionShops.class, new Intent());
        View root = shops.getWindow().getDecorView();
        waitForText(root, "收藏店主的店");
        ListView list = shops.findViewById(R.id.lv_listview);
        click(root, "收藏店主的店");
        Intent home = next(shops, OtherStoreHomeActivity.class);
        // Tapping the shop opens its home page with that shop's id.
        assertEquals(shopId, home.getStringExtra("shopId"));
        assertTrue(list.getCount() >= 1);
    }
}
