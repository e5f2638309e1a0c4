/*
 * Drives the real cart screen against the test server through TestSupport. A signed-in buyer gets
 * two goods added to the cart, and a second user creates a shop, a work and a goods entry from it,
 * which is also put in the buyer's cart. The steps on the screen depend on each other in order:
 * clearing invalid goods, settling with nothing selected, selecting all and settling, then
 * deleting everything in edit mode. Finally a fresh screen is opened to confirm the cart is empty.
 */
package com.evterel.fragment.shoppingmall.shoppingcarts;

import static com.evterel.TestSupport.started;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evterel.TestSupport;
import com.evterel.fragment.shoppingmall.activity.buy.activity.BeSureOrderActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shopping cart: goods by shop, select all, settle to the order confirmation, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShoppingCartTest {

    @Test
    public void cartSelectsAllSettlesAndDeletes() throws Exception {
        TestSupport.Client buyer = signIn("购物车用户");
        // These goods ids must exist on the test server. The shop names, goods names and the ¥
        // 7400 total asserted below come from the server's data for them.
        buyer.post("/test/cart", "phone", buyer.phone, "goodsId", "900101");
        buyer.post("/test/cart", "phone", buyer.phone, "goodsId", "900201");
        TestSupport.Client seller = TestSupport.Client.register("下架卖家");
        seller.post("/test/shop", "phone", seller.phone, "name", "下架小店");
        String work = seller.post("/test/work", "phone", seller.phone, "name", "未上架图").getString("data");
        // The server answers with the new goodsId under "data". The test then expects the
        // delete-invalid-goods button to remove this goods from the cart.
        String offShelf = seller.post("/tyjserver/goods/addGoodsInfo", "worksId", work).getJSONObject("data").getString("goodsId");
        buyer.post("/test/cart", "phone", buyer.phone, "goodsId", offShelf);
        MyShoppingCart cart = open(MyShoppingCart.class, new Intent());
        View screen = cart.findViewById(android.R.id.content);
        // The list is filled from a server answer, so the test waits until a known goods name is
        // shown before checking the other names.
        waitForText(screen, "行书千字文");
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList("墨香斋", "翰墨轩", "溪山清远图", "未上架图")));
        cart.findViewById(R.id.tv_del_invalid_goods).performClick();
        // Clearing invalid goods is asynchronous, so the test waits for the name to disappear
        // rather than checking at once.
        waitFor("invalid goods cleared", () -> !texts(screen).contains("未上架图"));

        // With nothing selected, settling only shows a toast.
        cart.findViewById(R.id.tv_settlement).performClick();
        assertEquals("您还没有选择商品哦！", ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.cb_allSelect).performClick();
        // The total is recomputed after select-all and covers the goods left after the invalid one
        // was cleared.
        waitForText(screen, "¥ 7400");
        cart.findViewById(R.id.tv_settlement).performClick();
        // `started` returns the Intent the cart launched for the order confirmation. Its
        // "totalprice" extra is the displayed text, including the "¥ " prefix.
        Intent confirm = started(cart, BeSureOrderActivity.class);
        assertEquals("¥ 7400", confirm.getStringExtra("totalprice"));

        // Deletion needs edit mode, the delete-all box and the confirmation dialog's positive
        // button, in that order.
        cart.findViewById(R.id.tv_edit).performClick();
        cart.findViewById(R.id.cb_allDel).performClick();
        cart.findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor("deleted", () -> !texts(screen).contains("行书千字文"));
        // Opening a new screen checks that the deletion reached the server, not just the list
        // already on screen.
        MyShoppingCart again = open(MyShoppingCart.class, new Intent());
        waitFor("an empty cart", () -> again.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
    }
}
