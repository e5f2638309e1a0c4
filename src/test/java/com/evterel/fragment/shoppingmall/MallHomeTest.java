/*
 * Exercises the mall tab, the buyer centre, opening a shop, the seller dashboard and another
 * user's storefront under Robolectric, on a screen configured 2000dp tall. Tests either start from
 * MainActivity and tap its mall button or open a screen directly from an intent; each screen a tap
 * starts is taken with started(...) and opened by hand with open(...). Checks read the shown
 * texts, the latest dialog and the latest toast. Between taps on the same opening screen, later
 * lets two seconds pass on the main looper so the screen's double-tap lock does not swallow the
 * next tap.
 */
package com.evterel.fragment.shoppingmall;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.started;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evterel.TestSupport;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.shoppingmall.activity.NoHaveShopActivity;
import com.evterel.fragment.shoppingmall.activity.OpenShopActivity;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.SellActivity;
import com.evterel.fragment.shoppingmall.activity.StoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionDetailsActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.SearchShopResultActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The mall tab, the buyer centre, opening a shop, the seller dashboard, a storefront. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MallHomeTest {

    @Test
    public void mallTabShowsTheEventOnceTheGoodsOnSaleAndOpensOne() throws Exception {
        // The mall tab shows the event dialog on the first visit, then lists the goods on sale.
        signIn("商城访客");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mall).performClick();
        waitForText(main.findViewById(R.id.fl_container), "溪山清远图");
        Dialog event = ShadowDialog.getLatestDialog();
        assertTrue(texts(event.getWindow().getDecorView()).contains("添宝活动"));
        android.widget.AdapterView<?> kinds = main.findViewById(R.id.type_listview);
        // The first kind in the list starts the search for 山水, passed in the receiveFl extra.
        kinds.performItemClick(kinds.getChildAt(0), 0, 0);
        Intent landscapes = started(main, SearchShopResultActivity.class);
        assertEquals("山水", landscapes.getStringExtra("receiveFl"));
        // Tapping a goods' name starts its detail with the goods' id in goodsid.
        click(main.findViewById(R.id.fl_container), "溪山清远图");
        Intent detail = started(main, CollectionDetailsActivity.class);
        assertEquals("900101", detail.getStringExtra("goodsid"));

        // With the first dialog dismissed, a second MainActivity's mall tab loads its goods, but
        // the latest dialog is still the first one: the event is shown only once.
        event.dismiss();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.btn_mall).performClick();
        waitForText(again.findViewById(R.id.fl_container), "荷塘清趣");
        assertEquals(event, ShadowDialog.getLatestDialog());
        // The search screen opened from the saved intent lists only landscape goods, so 荷塘清趣 is
        // absent.
        SearchShopResultActivity found = open(SearchShopResultActivity.class, landscapes);
        waitForText(found.findViewById(android.R.id.content), "溪山清远图");
        assertFalse(texts(found).contains("荷塘清趣"));
    }

    @Test
    public void openingAShopNeedsTheAgreementAndRealNameThenLeadsToTheDashboard() throws Exception {
        TestSupport.Client seller = signIn("开店人");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mall).performClick();
        // idle lets the mall tab load before the buyer-centre button is tapped.
        TestSupport.idle();
        main.findViewById(R.id.tv_userhome).performClick();
        SellActivity centre = open(SellActivity.class, started(main, SellActivity.class));
        waitForText(centre.findViewById(android.R.id.content), "开店人");
        centre.findViewById(R.id.rl_my_shop).performClick();
        NoHaveShopActivity noShop = open(NoHaveShopActivity.class, started(centre, NoHaveShopActivity.class));

        // The user has no real name yet, so the first apply ends in the real-name dialog.
        noShop.findViewById(R.id.apply_setUpShop).performClick();
        waitFor("real-name dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还没有进行实名认证！"));
        later();
        // The agreement starts ticked; this tap unticks it, so the next apply is refused with the
        // agreement toast.
        noShop.findViewById(R.id.check_icon).performClick();
        later();
        noShop.findViewById(R.id.apply_setUpShop).performClick();
        assertEquals("请先同意协议！", ShadowToast.getTextOfLatestToast());
        later();
        // This tap ticks it again, and setUser gives the user an ID card number on the server, so
        // the third apply opens the shop form.
        noShop.findViewById(R.id.check_icon).performClick();
        TestSupport.setUser(seller, "idCard", "110101199001011234");
        later();
        noShop.findViewById(R.id.apply_setUpShop).performClick();
        OpenShopActivity openShop = open(OpenShopActivity.class, started(noShop, OpenShopActivity.class));

        // The logo is set in two steps, each answered by hand: an album pick returning a content
        // Uri, then a crop returning a 340×340 bitmap under "data".
        openShop.findViewById(R.id.ll_shoplogo).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView(), "从相册选择");
        Intent pick = shadowOf(openShop).getNextStartedActivityForResult().intent;
        shadowOf(openShop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(openShop).getNextStartedActivityForResult().intent;
        shadowOf(openShop).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888)));
        openShop.findViewById(R.id.ll_shopname).performClick();
        // The shop name is typed into the dialog that ll_shopname shows and confirmed with tv_ok.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_message)).setText("山水小筑");
        nameDialog.findViewById(R.id.tv_ok).performClick();
        // Submitting is asynchronous; the success dialog's ll_ok leads back to the buyer centre.
        openShop.findViewById(R.id.apply_finish).performClick();
        waitFor("submitted", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交成功！"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();

        SellActivity back = open(SellActivity.class, started(openShop, SellActivity.class));
        // Now that the user has a shop, 我的店铺 starts the dashboard, which shows the new shop's
        // name.
        back.findViewById(R.id.rl_my_shop).performClick();
        StoreHomeActivity dashboard = open(StoreHomeActivity.class, started(back, StoreHomeActivity.class));
        waitForText(dashboard.findViewById(android.R.id.content), "山水小筑");
    }

    @Test
    public void storefrontShowsTheShopItsGoodsCollectsAndShares() throws Exception {
        signIn("逛店人");
        Intent intent = new Intent().putExtra("shopId", "900001");
        OtherStoreHomeActivity shop = open(OtherStoreHomeActivity.class, intent);
        // The storefront loads the shop's name and its goods separately, so each is waited for.
        waitForText(shop.findViewById(android.R.id.content), "墨香斋");
        waitForText(shop.findViewById(android.R.id.content), "溪山清远图");
        click(shop.findViewById(android.R.id.content), "收藏");
        waitForText(shop.findViewById(android.R.id.content), "已收藏");
        // A second opening shows 已收藏, so the collect was stored on the server and not only on the
        // screen.
        OtherStoreHomeActivity again = open(OtherStoreHomeActivity.class, intent);
        waitForText(again.findViewById(android.R.id.content), "已收藏");

        again.findViewById(R.id.iv_share).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView platforms = sheet.getContentView().findViewById(R.id.gv_foot);
        // The first platform is tapped with no row view; the share is answered with the
        // unavailable toast.
        platforms.performItemClick(null, 0, 0);
        assertEquals("分享服务不可用", ShadowToast.getTextOfLatestToast());
    }

    /** Lets the screens' double-tap lock pass before the next tap. */
    public static void later() {
        // Two seconds on the main looper is enough for the screens' double-tap lock to let the
        // next tap through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
