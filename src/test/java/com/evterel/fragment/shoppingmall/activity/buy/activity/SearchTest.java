/*
 * Tests the mall search screens under Robolectric, signed out through the login_state pref.
 * sellerWith registers a seller and posts goods to a test endpoint, and search types a keyword,
 * taps the search view and returns the intent to the result screen, which the test then opens by
 * hand. The goods test covers the empty-keyword toast, keyword matching, price sorting read from
 * the order of row texts, the price filter popup, opening a detail and the keyword history. The
 * shop test searches shops by name, then searches goods inside one shop by giving
 * SearchShopActivity a shopId.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.device;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.fragment.shoppingmall.activity.buy.activity.BuyOrderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The mall search: goods with local history, sort; shops; goods inside one shop. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Types the keyword on the search screen and taps search; answers the screen it starts. */
    private static Intent search(SearchShopActivity screen, String keyword, Class<? extends Activity> result) {
        ((EditText) screen.findViewById(R.id.auto_search)).setText(keyword);
        // tv_cancel acts as the search button; `next` then expects the started intent to target
        // the given result class.
        screen.findViewById(R.id.tv_cancel).performClick();
        return next(screen, result);
    }

    /**
     * Arguments are read in pairs, so index i is a name and i + 1 its price. For example ("寒林图甲",
     * "80", "寒林图乙", "50") posts two goods, while an odd count fails with an out-of-bounds index on
     * the last name.
     */
    private static Client sellerWith(String nick, String... namesAndPrices) throws Exception {
        Client seller = Client.register(nick);
        for (int i = 0; i < namesAndPrices.length; i += 2) {
            seller.post("/test/goods", "phone", seller.phone, "name", namesAndPrices[i], "price", namesAndPrices[i + 1]);
        }
        return seller;
    }

    @Test
    public void goodsAreFoundSortedByPriceAndTheKeywordKeptInTheHistory() throws Exception {
        device();
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("login_state", "false").commit();
        sellerWith("山水画家", "寒林图甲", "80", "寒林图乙", "50", "江帆图", "60");
        SearchShopActivity entry = open(SearchShopActivity.class, new Intent());
        // Searching with the field still empty only toasts 请输入关键字.
        entry.findViewById(R.id.tv_cancel).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        SearchShopResultActivity results = open(SearchShopResultActivity.class,
                search(entry, "寒林", SearchShopResultActivity.class));
        View root = results.getWindow().getDecorView();
        waitForText(root, "寒林图乙");
        // Only the two 寒林 goods match the keyword, so 江帆图 must be absent.
        assertFalse(texts(root).contains("江帆图"));
        results.findViewById(R.id.press_price).performClick();
        // The first tap on press_price sorts ascending, so 乙 (50) comes before 甲 (80) and order is
        // negative; the second tap flips it.
        waitFor("price ascending", () -> order(texts(results)) < 0);
        results.findViewById(R.id.press_price).performClick();
        waitFor("price descending", () -> order(texts(results)) > 0);
        // the filter: a price range from 60 leaves only 甲 (80)
        results.findViewById(R.id.select).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) filter.findViewById(R.id.tv_lowprice)).setText("60");
        // A low price of 60 drops 乙 at 50 and keeps 甲 at 80.
        filter.findViewById(R.id.tv_sure).performClick();
        waitFor("filtered", () -> !texts(results).contains("寒林图乙") && texts(results).contains("寒林图甲"));
        results.findViewById(R.id.select).performClick();
        // The filter's view is looked up again so that the text is set on the popup that is
        // showing now.
        filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) filter.findViewById(R.id.tv_lowprice)).setText("");
        // Confirming with an empty low price lifts the bound, so 乙 is expected back.
        filter.findViewById(R.id.tv_sure).performClick();
        waitForText(root, "寒林图乙");
        click(root, "寒林图乙");
        Intent detail = next(results, CollectionDetailsActivity.class);
        assertTrue(detail.getStringExtra("goodsid") != null);

        // the keyword is in the history: tapping it searches again; clearing empties it
        SearchShopActivity again = open(SearchShopActivity.class, new Intent());
        // The keyword searched above must now be listed in the history.
        waitForText(again.getWindow().getDecorView(), "寒林");
        ListView history = again.findViewById(R.id.search_history);
        // The history row at position 1 is the one tapped, and the assertion expects it to search
        // 寒林 again.
        history.performItemClick(history.getChildAt(1), 1, 0);
        assertEquals("寒林", next(again, SearchShopResultActivity.class).getStringExtra("search_content"));
        SearchShopActivity third = open(SearchShopActivity.class, new Intent());
        // After 清空历史记录 the keyword must no longer appear on the screen.
        click(third.getWindow().getDecorView(), "清空历史记录");
        assertFalse(texts(third).contains("寒林"));
    }

    /** Negative when 甲 (80) comes after 乙 (50), i.e. ascending; positive when before. */
    private static int order(List<String> texts) {
        // Subtracts list positions: with 乙 at index 3 and 甲 at 5 the result is −2, which is
        // ascending.
        return texts.indexOf("寒林图乙") - texts.indexOf("寒林图甲");
    }

    @Test
    public void shopsAreFoundAndGoodsSearchedInsideOneShop() throws Exception {
        device();
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("login_state", "false").commit();
        Client seller = sellerWith("墨香", "墨竹图", "70", "墨梅图", "90");
        SearchShopActivity entry = open(SearchShopActivity.class, new Intent());
        // After the 藏品 label is tapped, the same search starts the shop results screen instead of
        // the goods results.
        click(entry.getWindow().getDecorView(), "藏品");
        SearchStoreResultActivity shops = open(SearchStoreResultActivity.class,
                search(entry, "墨香的店", SearchStoreResultActivity.class));
        waitForText(shops.getWindow().getDecorView(), "墨香的店");
        click(shops.getWindow().getDecorView(), "墨香的店");
        Intent shopHome = next(shops, OtherStoreHomeActivity.class);
        String shopId = shopHome.getStringExtra("shopId");

        // Passing shopId makes the same search screen start SearchInStoreReResult, limited to that
        // shop.
        SearchShopActivity inShop = open(SearchShopActivity.class, new Intent().putExtra("shopId", shopId));
        SearchInStoreReResult found = open(SearchInStoreReResult.class, search(inShop, "墨梅", SearchInStoreReResult.class));
        waitForText(found.getWindow().getDecorView(), "墨梅图");
        assertFalse(texts(found).contains("墨竹图"));
        click(found.getWindow().getDecorView(), "墨梅图");
        // A detail opened from inside a shop is started with pageInto "b".
        assertEquals("b", next(found, CollectionDetailsActivity.class).getStringExtra("pageInto"));
        assertTrue(seller.userId != null);
    }
}
