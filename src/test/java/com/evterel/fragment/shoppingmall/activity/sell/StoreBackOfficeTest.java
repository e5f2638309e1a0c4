/*
 * Tests the seller's dashboard screens under Robolectric against the test server. Each test signs
 * a seller in and usually seeds data through receivedOrder, which leaves one 300 sale confirmed as
 * received so that the amount is in the shop's account. Screens are opened directly or through
 * `started`, since Robolectric only records started activities, and pickers and croppers get their
 * results through the activity shadow's receiveResult. The bills test drives paging by hand by
 * firing the list's scroll callback and advancing the main looper clock.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.started;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.fragment.shoppingmall.activity.SellorSetPayPassWordActivity;
import com.evterel.fragment.shoppingmall.activity.StoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.sell.activity.AcctDetailActivity;
import com.evterel.fragment.shoppingmall.activity.sell.activity.BalancePayActivity;
import com.evterel.fragment.shoppingmall.activity.sell.activity.InsertStoreAddressActivity;
import com.evterel.fragment.shoppingmall.activity.sell.activity.QueryAcctRecordActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * The seller's dashboard: statistics, store information, store cover and return address, assets,
 * bills, balance payments, messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StoreBackOfficeTest {

    /** A seller's goods bought, shipped and received by a buyer: the order's amount is in the shop's account. */
    public static String[] receivedOrder(Client seller, Client buyer, String name) throws Exception {
        // The goods is always priced 300, which is why callers expect 300.00 and +300.00 on later
        // screens.
        String goodsId = seller.post("/test/goods", "phone", seller.phone, "name", name, "price", "300").getString("goodsId");
        // The order is created in state "3" with a carrier and waybill, so the buyer can confirm
        // receipt straight away without going through buying and shipping.
        String orderId = buyer.post("/test/order", "phone", buyer.phone, "goodsId", goodsId, "state", "3",
                "carrier", "顺丰快递", "waybill", "SF100200300").getString("data");
        buyer.post("/tyjserver/order/confirm", "orderId", orderId);
        // The order id comes first and the goods id second.
        return new String[] {orderId, goodsId};
    }

    /**
     * The decor view is used so that text searches cover the whole window.
     */
    static View content(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void statisticsCountTheShopsOrdersAndMoney() throws Exception {
        Client seller = signIn("统计卖家");
        receivedOrder(seller, Client.register("统计买家"), "溪山图");
        StoreStatisticsActivity stats = open(StoreStatisticsActivity.class, new Intent());
        waitForText(content(stats), "统计卖家的店");
        // One 300 order was received and the only goods is sold, so 300.00 is expected as income,
        // with counts of 1 order, 1 sold and 0 on sale.
        assertEquals("300.00", ((android.widget.TextView) stats.findViewById(R.id.yingshou)).getText().toString());
        assertEquals("1", ((android.widget.TextView) stats.findViewById(R.id.order_num)).getText().toString());
        assertEquals("1", ((android.widget.TextView) stats.findViewById(R.id.selled_num)).getText().toString());
        assertEquals("0", ((android.widget.TextView) stats.findViewById(R.id.selling_num)).getText().toString());
    }

    @Test
    public void storeInformationIsEditedWithAPictureFromTheDevice() throws Exception {
        Client seller = signIn("改店卖家");
        seller.post("/test/goods", "phone", seller.phone, "name", "松石图", "price", "100");
        StoreManagementActivity edit = open(StoreManagementActivity.class, new Intent());
        waitForText(content(edit), "改店卖家的店");

        edit.findViewById(R.id.ll_icon).performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册选择");
        // Choosing 从相册选择 starts an ACTION_PICK for a result; answering it makes the screen start a
        // crop, which is answered below with a 34 × 34 bitmap in the "data" extra.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(34, 34, Bitmap.Config.ARGB_8888)));

        edit.findViewById(R.id.ll_name).performClick();
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_message);
        // An empty name is refused with a toast and the dialog stays, so the same field is filled
        // again and confirmed.
        name.setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("还未输入或输入格式不正确！", ShadowToast.getTextOfLatestToast());
        name.setText("松风阁");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Saving starts StoreHomeActivity, and the new name must show there.
        edit.findViewById(R.id.save_data).performClick();
        StoreHomeActivity home = open(StoreHomeActivity.class, started(edit, StoreHomeActivity.class));
        waitForText(content(home), "松风阁");
    }

    /** The shop's name may be the words its description already has: both 松风阁, the shop is called so. */
    @Test
    public void storeNameMayBeTheSameWordsAsTheDescription() throws Exception {
        Client seller = signIn("同名卖家");
        seller.post("/test/shop", "phone", seller.phone, "name", "旧名小店");
        StoreManagementActivity edit = open(StoreManagementActivity.class, new Intent());
        waitForText(content(edit), "旧名小店");
        // The address row is filled before the name row, and both are given 松风阁; the name row's
        // value is the one that must end up in store_name.
        for (int row : new int[] {R.id.store_address, R.id.ll_name}) {
            edit.findViewById(row).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_message)).setText("松风阁");
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        }
        assertEquals("松风阁", ((TextView) edit.findViewById(R.id.store_name)).getText().toString());
        edit.findViewById(R.id.save_data).performClick();
        StoreHomeActivity home = open(StoreHomeActivity.class, started(edit, StoreHomeActivity.class));
        assertEquals("松风阁", ((TextView) home.findViewById(R.id.store_name)).getText().toString());
    }

    /** The store cover: 店铺信息 → 店铺封面, a picture from the device, 保存: it is the banner the storefronts show. */
    @Test
    public void storeCoverIsAPictureFromTheDevice() throws Exception {
        Client seller = signIn("封面卖家");
        // The new shop's id comes back in "data" and is used to query the saved banner.
        String shopId = seller.post("/test/shop", "phone", seller.phone, "name", "封面小店").getString("data");
        StoreHomeActivity home = open(StoreHomeActivity.class, new Intent());
        home.findViewById(R.id.rl_store_info).performClick();
        StoreManagementActivity info = open(StoreManagementActivity.class, started(home, StoreManagementActivity.class));
        info.findViewById(R.id.store_cover).performClick();
        StoreCoverActivity cover = open(StoreCoverActivity.class, started(info, StoreCoverActivity.class));
        cover.findViewById(R.id.save_data).performClick();
        // Saving before a picture is chosen only toasts.
        assertEquals("请先选择封面图片", ShadowToast.getTextOfLatestToast());
        cover.findViewById(R.id.rl_choose).performClick();
        Intent pick = shadowOf(cover).getNextStartedActivityForResult().intent;
        shadowOf(cover).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestSupport.picture("cover.png", 60, 20))));
        cover.findViewById(R.id.save_data).performClick();
        waitFor("saved", () -> "封面已保存".equals(ShadowToast.getTextOfLatestToast()));
        // The shop's bannerUrl must point into the server's upload path.
        assertTrue(seller.post("/tyjserver/seller/queryShopDetai", "shopId", shopId).getJSONObject("data")
                .getString("bannerUrl").contains("/tyjserver/upload/"));
    }

    /** The store's return address: 退货地址, filled in and saved, is there when the screen opens again. */
    @Test
    public void returnAddressIsSavedAndShownAgain() throws Exception {
        Client seller = signIn("退货地址卖家");
        seller.post("/test/shop", "phone", seller.phone, "name", "退货小店");
        StoreHomeActivity home = open(StoreHomeActivity.class, new Intent());
        home.findViewById(R.id.rl_store_address).performClick();
        // The intent is kept so that the same screen can be opened again with the same extras, to
        // show the saved address.
        Intent opened = started(home, InsertStoreAddressActivity.class);
        InsertStoreAddressActivity address = open(InsertStoreAddressActivity.class, opened);
        // Fields and values pair by index, seven of each.
        int[] fields = {R.id.et_name, R.id.et_phone, R.id.et_province, R.id.et_city, R.id.et_area, R.id.et_addr, R.id.et_postcode};
        String[] values = {"李四", "13900001111", "浙江省", "杭州市", "西湖区", "文三路2号", "310000"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) address.findViewById(fields[i])).setText(values[i]);
        }
        address.findViewById(R.id.save_data).performClick();
        waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        InsertStoreAddressActivity again = open(InsertStoreAddressActivity.class, opened);
        waitForText(content(again), "文三路2号");
        assertTrue(texts(again).contains("李四"));
    }

    @Test
    public void assetsShowTheShopAccountAndItsBillsWithADetail() throws Exception {
        Client seller = signIn("资产卖家");
        receivedOrder(seller, Client.register("资产买家"), "秋江独钓");
        StoreHomeActivity home = open(StoreHomeActivity.class, new Intent());
        settle();
        home.findViewById(R.id.rl_account_details).performClick();
        StoreAssetsActivity assets = open(StoreAssetsActivity.class, started(home, StoreAssetsActivity.class));
        waitForText(content(assets), "300.00");
        assets.findViewById(R.id.balance_pay).performClick();
        // The balance button starts the pay-password screen with shop "1".
        assertEquals("1", started(assets, SellorSetPayPassWordActivity.class).getStringExtra("shop"));

        assets.findViewById(R.id.user_art_album).performClick();
        QueryAcctRecordActivity bills = open(QueryAcctRecordActivity.class, started(assets, QueryAcctRecordActivity.class));
        waitForText(content(bills), "秋江独钓");
        // The first assertion argument lists the screen's texts, so a failure shows what was
        // there.
        assertTrue(texts(bills).toString(), texts(bills).contains("本月") && texts(bills).contains("已收货"));
        GridView month = (GridView) bills.findViewById(R.id.gv_gridview);
        // Tapping the first month cell starts AcctDetailActivity for that bill.
        month.performItemClick(month.getChildAt(0), 0, 0);
        AcctDetailActivity detail = open(AcctDetailActivity.class, started(bills, AcctDetailActivity.class));
        waitForText(content(detail), "秋江独钓");
        assertTrue(texts(detail).toString(), texts(detail).contains("领取") && texts(detail).contains("300.00"));
    }

    /** Bills: the second page loaded, a bill's detail opened and closed again: no bill is listed twice. */
    @Test
    public void backOnTheBillsAfterTheSecondPageNoBillIsListedTwice() throws Exception {
        Client seller = signIn("翻页卖家");
        Client buyer = Client.register("翻页买家");
        // Eleven orders give eleven bills: a first page of 10, as the wait below expects, and one
        // more on the second page.
        for (int i = 0; i < 11; i++) {
            receivedOrder(seller, buyer, "山水" + i);
        }
        ActivityController<QueryAcctRecordActivity> bills = Robolectric.buildActivity(QueryAcctRecordActivity.class,
                new Intent().putExtra("type", "sel")).setup();
        settle();
        ListView list = bills.get().findViewById(R.id.lv_listview);
        // Only rows whose text starts with 山水, the goods names used here, are counted.
        Supplier<List<String>> shown = () -> texts(list).stream().filter(t -> t.startsWith("山水")).collect(Collectors.toList());
        waitFor("the first page", () -> shown.get().size() == 10);
        // the user scrolls to the end; the list asks for the next page after a second
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next page is asked for after a second, so the looper clock is advanced by one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the second page", () -> shown.get().size() == 11);

        // Pausing and resuming the screen, as when coming back from a bill's detail, must not add
        // the rows again; set size equals list size only when no name repeats.
        bills.pause().stop().restart().start().resume();
        settle();
        List<String> names = shown.get();
        assertEquals(names.toString(), new HashSet<String>(names).size(), names.size());
    }

    @Test
    public void balancePaymentRecordsShowTheShopAccountsMoves() throws Exception {
        Client seller = signIn("收支卖家");
        receivedOrder(seller, Client.register("收支买家"), "渔庄秋霁");
        BalancePayActivity moves = open(BalancePayActivity.class, new Intent());
        waitForText(content(moves), "+300.00");
        // The move must show as +300.00 under 收支明细, without the goods name.
        assertTrue(texts(moves).toString(), texts(moves).contains("收支明细") && !texts(moves).contains("渔庄秋霁"));
    }

    @Test
    public void accountMessagesTellOfASalesMoney() throws Exception {
        Client seller = signIn("消息卖家");
        receivedOrder(seller, Client.register("消息买家"), "雪景寒林");
        StoreHomeActivity home = open(StoreHomeActivity.class, new Intent());
        settle();
        home.findViewById(R.id.iv_message).performClick();
        StoreMessageActivity messages = open(StoreMessageActivity.class, started(home, StoreMessageActivity.class));
        // The account messages entry opens ShopAccountMessageActivity, whose message must give the
        // goods name and amount together as 雪景寒林 ¥300.00.
        messages.findViewById(R.id.shop_account_message).performClick();
        ShopAccountMessageActivity account = open(ShopAccountMessageActivity.class,
                started(messages, ShopAccountMessageActivity.class));
        waitForText(content(account), "货款到账了");
        assertTrue(texts(account).toString(), texts(account).toString().contains("雪景寒林 ¥300.00"));
    }
}
