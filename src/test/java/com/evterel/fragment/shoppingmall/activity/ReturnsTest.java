/*
 * Walks a buyer's return through the after-sales screens against the test server. The first test
 * applies from the hub and picks a reason on a separate screen, whose result is fed back by hand.
 * It then ships the goods back and sees the status change. The second test creates the return over
 * HTTP and cancels it from its detail. Orders are set to state 4, which the detail shows as 已收货.
 */
package com.evterel.fragment.shoppingmall.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.started;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evterel.TestSupport;
import com.example.tyjcustom.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buyer's after-sales hub, applying for a return, its detail and cancel, its shipping. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReturnsTest {

    @Test
    public void returnIsAppliedForWithAReasonThenShippedBack() throws Exception {
        TestSupport.Client buyer = signIn("退货买家");
        TestSupport.Client seller = TestSupport.Client.register("荷塘卖家");
        String goodsId = seller.post("/test/goods", "phone", seller.phone, "name", "荷塘清趣", "price", "800").getString("goodsId");
        buyer.post("/test/order", "phone", buyer.phone, "goodsId", goodsId, "state", "4");
        BuyerSHActivity hub = open(BuyerSHActivity.class, new Intent());
        waitForText(content(hub), "荷塘清趣");
        // Tapping the shop name in the hub opens the order's detail, which must read 已收货.
        click(content(hub), "荷塘卖家的店");
        ReturnGoodOrderDetail order = open(ReturnGoodOrderDetail.class, started(hub, ReturnGoodOrderDetail.class));
        waitForText(content(order), "已收货");
        // The apply button is tapped on the hub, not on the detail screen.
        click(content(hub), "申请退货");
        ReturnBackActivity2 apply = open(ReturnBackActivity2.class, started(hub, ReturnBackActivity2.class));

        // Committing with no reason yet is refused with the empty-reason toast.
        apply.findViewById(R.id.tv_commit).performClick();
        assertEquals("退货原因不能为空", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.rl_reason).performClick();
        // The reason screen is started for a result. The test opens it with that Intent, picks
        // 藏品破损, and hands its result Intent back to the apply screen as RESULT_OK.
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        ChooseReasonActivity reasons = open(ChooseReasonActivity.class, pick);
        click(content(reasons), "藏品破损");
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        apply.findViewById(R.id.tv_commit).performClick();
        started(apply, BuyerSHActivity.class);
        assertEquals("申请退货成功", ShadowToast.getTextOfLatestToast());

        // type "2" opens the hub on the returns in progress.
        BuyerSHActivity progress = open(BuyerSHActivity.class, new Intent().putExtra("type", "2"));
        waitForText(content(progress), "荷塘清趣");
        click(content(progress), "荷塘清趣");
        SearchReturnGoodDetail detail = open(SearchReturnGoodDetail.class, started(progress, SearchReturnGoodDetail.class));
        waitForText(content(detail), "藏品破损");
        detail.findViewById(R.id.tv_returnback).performClick();
        EditTransportInfo shipping = open(EditTransportInfo.class, started(detail, EditTransportInfo.class));
        // With neither carrier nor number, commit is refused with the incomplete-info toast.
        shipping.findViewById(R.id.tv_commit).performClick();
        assertEquals("退货信息不完整", ShadowToast.getTextOfLatestToast());
        shipping.findViewById(R.id.rl_choose).performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "顺丰快递");
        ((EditText) shipping.findViewById(R.id.et_number)).setText("SF1234567890");
        shipping.findViewById(R.id.tv_commit).performClick();
        // After shipping, the screen goes back to the hub's progress list, type "2".
        assertEquals("2", started(shipping, BuyerSHActivity.class).getStringExtra("type"));
        // Reopening the detail with its first Intent shows the status moved to 买家已发货.
        SearchReturnGoodDetail shipped = open(SearchReturnGoodDetail.class, detail.getIntent());
        waitForText(content(shipped), "买家已发货");
    }

    @Test
    public void returnNotYetShippedCanBeCancelledFromItsDetail() throws Exception {
        TestSupport.Client buyer = signIn("取消退货");
        TestSupport.Client seller = TestSupport.Client.register("高士卖家");
        String goodsId = seller.post("/test/goods", "phone", seller.phone, "name", "松下高士", "price", "600").getString("goodsId");
        String order = buyer.post("/test/order", "phone", buyer.phone, "goodsId", goodsId, "state", "4").getString("data");
        // The order under return is named as orderId_goodsId; for example, order 12 and goods 34
        // give "12_34".
        buyer.post("/tyjserver/backGoods/applyBackGoods", "mallGoodsOrder", order + "_" + goodsId, "reason", "七天无理由退货");
        JSONObject list = buyer.post("/tyjserver/backGoods/getBackGoodsInfo", "page", "1", "pageSize", "12");
        // The first return on page one is taken as the one just made, since this buyer has made no
        // other.
        String id = list.getJSONObject("data").getJSONArray("goods").getJSONObject(0).getString("id");
        SearchReturnGoodDetail detail = open(SearchReturnGoodDetail.class, new Intent().putExtra("Id", id));
        waitForText(content(detail), "申请退货");
        detail.findViewById(R.id.tv_canclereturn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        started(detail, BuyerSHActivity.class);
        BuyerSHActivity progress = open(BuyerSHActivity.class, new Intent().putExtra("type", "2"));
        // Waits for more than two texts so the list has loaded before the absence check, which
        // would pass at once on an empty screen.
        waitFor("the list loaded", () -> texts(content(progress)).size() > 2);
        waitFor("no return left", () -> !texts(content(progress)).contains("松下高士"));
    }

    /**
     * Returns the screen's root content view, searched for text and clicks.
     */
    private static View content(Activity screen) {
        return screen.findViewById(android.R.id.content);
    }
}
