/*
 * Drives the goods detail screen under Robolectric against the server that the TestSupport helpers
 * reach. Each test seeds goods with BuyOrderTest.goods, signs in or clears the sign-in, and opens
 * the detail with BuyOrderTest.detail. It then taps views and checks texts, toasts and the intents
 * the screen starts, which `next` returns because Robolectric records started activities without
 * launching them. The first test covers the tabs, the collect heart and the cart. The second
 * covers the signed-out collect, the share sheet and the scene preview, and the third covers a
 * detail resumed after another detail was opened and closed.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.device;
import static com.evterel.TestSupport.idle;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.fragment.shoppingmall.activity.buy.activity.BuyOrderTest.detail;
import static com.evterel.fragment.shoppingmall.activity.buy.activity.BuyOrderTest.goods;
import static com.evterel.fragment.shoppingmall.activity.buy.activity.BuyOrderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evterel.TestSupport.Client;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.utils.HorizontalListView1;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The goods detail: its three tabs, collecting (then my collected goods), adding to the cart,
 * sharing through the stand-in, and the scene preview.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

    /**
     * Reads the resource id that the collect icon's drawable was created from, using the
     * drawable's Robolectric shadow, so tests can compare it with the two collection mipmaps to
     * tell collected from not collected.
     */
    private static int heart(CollectionDetailsActivity detail) {
        return shadowOf(((ImageView) detail.findViewById(R.id.coll_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theDetailShowsItsTabsAndIsCollectedAndAddedToTheCart() throws Exception {
        // After the name and price come field and value pairs, and the returned id opens the
        // detail; with a rate of 20 on a price of 300 the screen is expected to show 300 × 20% =
        // 60 as 添宝可抵60元.
        String goodsId = goods("松风图", "300", "goodsRate", "20", "goodsSize", "72*40",
                "skill", "浅降", "material", "绢本", "scene", "客厅*卧室");
        // This second goods exists only so that the third tab has another item, which the wait on
        // 竹石图 below expects.
        goods("竹石图", "90");
        signIn("藏家");
        CollectionDetailsActivity detail = detail(goodsId, "松风图");
        View root = detail.getWindow().getDecorView();
        waitForText(root, "¥ 300.00");
        assertTrue(texts(root).contains("卖家松风图的店"));
        assertTrue(texts(root).contains("添宝可抵60元"));
        // what the seller listed: material and skill, size, scenes
        waitForText(root, "绢本浅降");
        ViewPager pager = detail.findViewById(R.id.moretab_viewPager);
        pager.setCurrentItem(1);
        // The scene value 客厅*卧室 is expected with 、 in place of *, and the size 72*40 as 72×40cm.
        waitForText(root, "客厅、卧室");
        assertTrue(texts(root).contains("72×40cm"));
        pager.setCurrentItem(2);
        waitForText(root, "竹石图");

        // collect, then the collected goods list shows it; un-collect
        waitFor("collect state", () -> heart(detail) == R.mipmap.icon_collection_n);
        detail.findViewById(R.id.do_coll).performClick();
        waitFor("collected", () -> heart(detail) == R.mipmap.icon_collection_p);
        // A fresh CollectionProducts screen is opened so that the list comes from the server as it
        // stands after the click.
        CollectionProducts mine = open(CollectionProducts.class, new Intent());
        waitForText(mine.getWindow().getDecorView(), "松风图");
        detail.findViewById(R.id.do_coll).performClick();
        waitFor("un-collected", () -> heart(detail) == R.mipmap.icon_collection_n);
        CollectionProducts after = open(CollectionProducts.class, new Intent());
        // The condition calls idle before each check so that the list's pending work runs before
        // its texts are read again.
        waitFor("list loaded", () -> { idle(); return !texts(after).contains("松风图"); });

        // the cart: added once; a second time it is already there
        detail.findViewById(R.id.add_to_car).performClick();
        // The first add toasts success, and the second add of the same goods toasts that it is
        // already in the cart.
        waitFor("added", () -> "成功加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.add_to_car).performClick();
        waitFor("already there", () -> "该藏品已在购物车中".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signedOutCollectingAsksToSignInAndShareAndScenePreviewWork() throws Exception {
        String goodsId = goods("山居图", "150");
        device();
        // signed out, as the app's start leaves it (WelComeActivity)
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().clear()
                .putString("login_state", "false").commit();
        // Prefs were cleared and login_state set to "false", so the collect tap below should start
        // LoginActivity and toast 请先登录！ instead of collecting.
        CollectionDetailsActivity detail = detail(goodsId, "山居图");
        detail.findViewById(R.id.do_coll).performClick();
        assertEquals(LoginActivity.class.getName(), next(detail, LoginActivity.class).getComponent().getClassName());
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        // share: the platforms sheet, then the sharing stand-in (no service here)
        detail.findViewById(R.id.iv_share).performClick();
        // The share sheet is a PopupWindow, found as the latest one the application's shadow
        // recorded.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> platforms = sheet.getContentView().findViewById(R.id.gv_foot);
        // Tapping the first platform must dismiss the sheet and toast 分享服务不可用, because no share
        // service is present in the test.
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);
        assertFalse(sheet.isShowing());
        assertEquals("分享服务不可用", ShadowToast.getTextOfLatestToast());

        // the scene preview of the first room: the work laid on the wall at its width (60 cm of 300)
        HorizontalListView1 rooms = detail.findViewById(R.id.effect_listview);
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        // The room tap starts ScenesActivity, and its goodsSize extra of 80×60cm carries the 60 cm
        // width used below.
        Intent scene = next(detail, ScenesActivity.class);
        assertEquals("80×60cm", scene.getStringExtra("goodsSize"));
        ScenesActivity preview = open(ScenesActivity.class, scene);
        // The wall is taken as 300 cm across the full screen width, so a 60 cm work gets
        // widthPixels × 60 / 300 pixels; on a 320-pixel screen that is 64. Multiplying first
        // matters, because 60 / 300 in int arithmetic is 0.
        int width = preview.getResources().getDisplayMetrics().widthPixels * 60 / 300;
        waitFor("laid on the wall", () -> ((RelativeLayout.LayoutParams) preview.findViewById(R.id.imageView1)
                .getLayoutParams()).width == width);
    }

    @Test
    public void backOnTheFirstDetailItsLogoAndStoreButtonOpenItsOwnShop() throws Exception {
        // CollectionBasisFragment 153 (and CollectionDetailsActivity's store button): the last detail's shop opened
        String first = goods("甲山图", "100");
        String second = goods("乙水图", "100");
        Client buyer = signIn("藏家二");
        // The expected shop id is read from the server's viewDetails reply for the first goods,
        // independent of what the screen shows.
        String shopId = buyer.post("/tyjserver/goods/viewDetails", "goodsId", first).getJSONObject("data").getString("shopId");
        // Built through an ActivityController so that this detail can be paused, stopped and
        // resumed while a second detail opens in between; pageInto is "b".
        ActivityController<CollectionDetailsActivity> a = Robolectric.buildActivity(CollectionDetailsActivity.class,
                new Intent().putExtra("goodsid", first).putExtra("pageInto", "b")).setup();
        waitForText(a.get().getWindow().getDecorView(), "卖家甲山图的店");
        settle();
        a.pause().stop();
        // Opening and finishing the second goods' detail sets up the case under test: when the
        // first detail resumes, its logo and store button must still open the first goods' shop.
        detail(second, "乙水图").finish();
        a.restart().start().resume();
        settle();
        a.get().findViewById(R.id.dianou_logo).performClick();
        assertEquals(shopId, next(a.get(), OtherStoreHomeActivity.class).getStringExtra("shopId"));
        // The same check for the 店铺 button inside user_view: it must carry the same shopId as the
        // logo tap.
        click(a.get().findViewById(R.id.user_view), "店铺");
        assertEquals(shopId, next(a.get(), OtherStoreHomeActivity.class).getStringExtra("shopId"));
    }
}
