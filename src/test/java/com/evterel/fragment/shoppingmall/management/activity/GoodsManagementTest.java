/*
 * Robolectric tests drive the seller's goods-management screens against a test server. Each test
 * signs in a user, creates goods through goods(), opens CollectionManagement or the search
 * activities, and taps buttons inside list rows. Rows are found by their text with row(), which
 * climbs from a matching visible TextView up to the direct child of a ListView. Tab lists are
 * found with list(), which looks for a ListView whose unwrapped adapter is of a given class.
 * Results are checked on screen with the shared wait helpers and on the server through the goods
 * state that findsGoodsState returns.
 */
package com.evterel.fragment.shoppingmall.management.activity;

import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.fragment.shoppingmall.activity.buy.activity.BuyOrderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.homepage.activity.TagIdentifyActivity;
import com.evterel.fragment.shoppingmall.activity.EditCollectionInfoActivity;
import com.evterel.fragment.shoppingmall.management.fragment.AdderAdapter;
import com.evterel.fragment.shoppingmall.management.fragment.AllAdapter;
import com.evterel.fragment.shoppingmall.management.fragment.AllBean;
import com.evterel.fragment.shoppingmall.management.fragment.SaleAdapter;
import com.evterel.fragment.shoppingmall.management.fragment.ShelvesAdapter;
import com.evterel.fragment.shoppingmall.management.fragment.SoldAdapter;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The seller's goods management: the goods by state, adding goods, off the shelf, back on sale, edit. */
@RunWith(RobolectricTestRunner.class)
public class GoodsManagementTest {

    /**
     * Creates a goods item for this seller through the server's /test/goods endpoint and returns
     * the goodsId from the JSON reply. Later row lookups match the exact name, so each test uses
     * names that differ within one list.
     */
    static String goods(Client seller, String name, String price) throws Exception {
        return seller.post("/test/goods", "phone", seller.phone, "name", name, "price", price).getString("goodsId");
    }

    /** The shown list row holding the text (a row of the current tab's list). */
    static View row(View root, String text) {
        // The wait comes first so the tree walk starts once the text is on screen.
        waitForText(root, text);
        View found = find(root, text);
        // Climbs until the parent is a ListView, so the result is the whole row and its buttons
        // can be found by id. The text must sit inside a ListView, or the climb runs past the
        // root.
        while (!(found.getParent() instanceof android.widget.ListView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals the string. A view
     * that is not VISIBLE is skipped along with its whole subtree, so text in hidden views is
     * never matched. Children are searched in index order, so the earliest match wins.
     */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A buyer buys the goods through the server's calls (another user's act). */
    static void sold(String goodsId) throws Exception {
        // Registers a new buyer on every call and buys the goods through BuyOrderTest.buy, so each
        // sold goods item comes from a different buyer.
        com.evterel.fragment.shoppingmall.activity.buy.activity.BuyOrderTest.buy(Client.register("买主"), goodsId);
    }

    @Test
    public void goodsByStateOffTheShelfAndBackOnSale() throws Exception {
        // Makes three goods and lets the third be bought, so the on-sale tab must show only the
        // first two and the sold tab the third.
        Client seller = signIn("藏品管理者");
        goods(seller, "溪山图", "200");
        String editedId = goods(seller, "雪景图", "260");
        sold(goods(seller, "晴岚图", "100"));
        CollectionManagement manage = open(CollectionManagement.class, new Intent());
        View root = manage.getWindow().getDecorView();
        ViewPager pager = manage.findViewById(R.id.more_tab_viewPager);
        View onSale = list(root, SaleAdapter.class);
        waitForText(onSale, "雪景图");
        assertTrue(texts(onSale).contains("溪山图"));
        assertFalse(texts(onSale).contains("晴岚图"));

        manage.findViewById(R.id.tv_addCol).performClick();
        assertEquals("1", next(manage, TagIdentifyActivity.class).getStringExtra("ShowTypeS"));

        // off the shelf from the on-sale tab: the row goes (and a second row tapped before the answer goes too)
        View other = row(onSale, "溪山图");
        // The other row is captured before either tap, so the second tap goes to a row view taken
        // before the first reply could redraw the list.
        row(onSale, "雪景图").findViewById(R.id.tv_shelves).performClick();
        other.findViewById(R.id.tv_shelves).performClick();
        waitFor("taken off", () -> !texts(onSale).contains("雪景图"));
        waitFor("other taken off", () -> !texts(onSale).contains("溪山图"));
        // The sold list is expected at pager index 3 and the off-shelf list at index 2. Each list
        // is looked up only after switching, because list() waits until the page has made its
        // list.
        pager.setCurrentItem(3);
        waitForText(list(root, SoldAdapter.class), "晴岚图");
        pager.setCurrentItem(2);
        View offShelf = list(root, ShelvesAdapter.class);
        // Lets pending replies finish so the off-shelf rows are drawn before row() climbs from the
        // text.
        settle();
        row(offShelf, "雪景图").findViewById(R.id.tv_modify).performClick();
        assertEquals(editedId, next(manage, EditCollectionInfoActivity.class).getStringExtra("goodsId"));

        // back on sale: asked for the inviter discount, then the row goes and the on-sale tab has it again
        settle();
        // On an off-shelf row, tv_shelves opens a dialog instead of acting at once. tv_save in the
        // latest dialog confirms it.
        row(offShelf, "雪景图").findViewById(R.id.tv_shelves).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_save).performClick();
        waitFor("back on sale", () -> !texts(offShelf).contains("雪景图"));
        // A new screen is opened, so the check reads an on-sale list loaded after the change.
        CollectionManagement again = open(CollectionManagement.class, new Intent());
        waitForText(list(again.getWindow().getDecorView(), SaleAdapter.class), "雪景图");
    }

    /** The list of one tab: the list view whose adapter is of that kind (once the tab has made it). */
    static View list(View root, Class<?> adapter) {
        // The one-element array lets the lambda store what it found, since a lambda can only
        // capture effectively final locals. waitFor retries the search until it is non-null, and
        // its label names the adapter class.
        View[] found = new View[1];
        waitFor(adapter.getSimpleName() + " list", () -> (found[0] = findList(root, adapter)) != null);
        return found[0];
    }

    /**
     * A ListView matches when its adapter is an instance of the class. HeaderViewListAdapter is
     * unwrapped first, because a list with headers or footers reports the wrapper from getAdapter.
     * A ListView that does not match ends its branch with null, so lists nested inside it are not
     * searched. Unlike find, visibility is not checked here.
     */
    private static View findList(View v, Class<?> adapter) {
        if (v instanceof android.widget.ListView) {
            android.widget.ListAdapter a = ((android.widget.ListView) v).getAdapter();
            if (a instanceof android.widget.HeaderViewListAdapter) {
                a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
            }
            return adapter.isInstance(a) ? v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findList(((ViewGroup) v).getChildAt(i), adapter);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Search history: a term that ends a stored term is kept too; once cleared, the delete icon brings no row back. */
    @Test
    public void searchHistoryKeepsASuffixOfATermAndShowsNoRowsOnceCleared() throws Exception {
        signIn("搜索历史者");
        // Each term is typed on its own search screen and sent with tv_cancel. "木" ends "枯木", and
        // the history must still hold both terms in the order they were entered.
        for (String term : new String[] {"枯木", "木"}) {
            SearchCollectionsActivity entry = open(SearchCollectionsActivity.class, new Intent());
            ((android.widget.EditText) entry.findViewById(R.id.auto_search)).setText(term);
            entry.findViewById(R.id.tv_cancel).performClick();
        }
        SearchCollectionsActivity entry = open(SearchCollectionsActivity.class, new Intent());
        View history = entry.findViewById(R.id.listview_history_search);
        assertEquals(java.util.Arrays.asList("枯木", "木"), texts(history));
        // After the clear, typing and tapping iv_del must not bring the cleared terms back into
        // the history list.
        entry.findViewById(R.id.tv_clear_history).performClick();
        ((android.widget.EditText) entry.findViewById(R.id.auto_search)).setText("x");
        entry.findViewById(R.id.iv_del).performClick();
        settle();
        assertEquals(java.util.Collections.emptyList(), texts(history));
    }

    @Test
    public void ownGoodsAreSearchedTakenOffAndDeletedAndAllGoodsListed() throws Exception {
        Client seller = signIn("搜索藏品者");
        goods(seller, "枯木竹石图", "120");
        String editId = goods(seller, "枯木寒鸦图", "150");
        CollectionManagement manage = open(CollectionManagement.class, new Intent());
        manage.findViewById(R.id.iv_search).performClick();
        // The intent that iv_search started is taken with next() and opened as a real activity, so
        // the search screen runs with the extras it was given.
        SearchCollectionsActivity entry = open(SearchCollectionsActivity.class, next(manage, SearchCollectionsActivity.class));
        // With an empty search box, tv_cancel only shows the toast checked below.
        entry.findViewById(R.id.tv_cancel).performClick();
        assertEquals("请输入要查询的文字！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) entry.findViewById(R.id.auto_search)).setText("枯木");
        entry.findViewById(R.id.tv_cancel).performClick();
        SearchResultActivity found = open(SearchResultActivity.class, next(entry, SearchResultActivity.class));
        View root = found.getWindow().getDecorView();
        // Both goods contain the search term, so both rows show. tv_bianji must start the editor
        // with the id of its own row.
        row(root, "枯木寒鸦图").findViewById(R.id.tv_bianji).performClick();
        assertEquals(editId, next(found, EditCollectionInfoActivity.class).getStringExtra("goodsId"));

        // off the shelf, then delete: each asked in a dialog
        View row = row(root, "枯木竹石图");
        // The same tv_xiajia button serves both steps. After a confirmed take-off its text becomes
        // 删除, and the next confirmed tap deletes the goods. The waitForText on the row orders the
        // two taps.
        row.findViewById(R.id.tv_xiajia).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitForText(row, "删除");
        row.findViewById(R.id.tv_xiajia).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor("deleted", () -> !texts(root).contains("枯木竹石图"));

        // all goods, with their states
        String oldWood = goods(seller, "古木图", "90");
        seller.post("/tyjserver/goods/offTheShelf", "goodsIds", "[" + editId + "]");
        CollectionManagement all = open(CollectionManagement.class, new Intent());
        ((ViewPager) all.findViewById(R.id.more_tab_viewPager)).setCurrentItem(4);
        // Pager index 4 holds the all tab's AllAdapter list. A row's second text starts with 下架时间
        // for off-shelf goods and with 上架时间 for on-sale goods. The first assert's message is the
        // row's texts.
        View allRoot = list(all.getWindow().getDecorView(), AllAdapter.class);
        assertTrue(texts(row(allRoot, "枯木寒鸦图")).toString(), texts(row(allRoot, "枯木寒鸦图")).get(1).startsWith("下架时间"));
        assertTrue(texts(row(allRoot, "古木图")).get(1).startsWith("上架时间"));
        assertFalse(texts(allRoot).contains("枯木竹石图"));

        // 编辑 and 下架 on the all tab's rows
        row(allRoot, "枯木寒鸦图").findViewById(R.id.tv_modify).performClick();
        assertEquals(editId, next(all, EditCollectionInfoActivity.class).getStringExtra("goodsId"));
        // Taking goods off from the all tab removes the row, and the server state then reads "0".
        // Across these tests, "1" follows putting goods on sale and "-1" follows deleting them.
        row(allRoot, "古木图").findViewById(R.id.tv_shelves).performClick();
        waitFor("taken off", () -> !texts(allRoot).contains("古木图"));
        assertEquals("0", seller.post("/tyjserver/goods/findsGoodsState", "goodsId", oldWood).getJSONObject("date").getString("state"));
    }

    /**
     * Reads the state string from the "date" object of the findsGoodsState reply.
     */
    private static String state(Client seller, String goodsId) throws Exception {
        return seller.post("/tyjserver/goods/findsGoodsState", "goodsId", goodsId).getJSONObject("date").getString("state");
    }

    /** 上架 and 删除 on the all tab's off-shelf rows. */
    @Test
    public void allTabPutsOffShelfGoodsOnSaleAndDeletesThem() throws Exception {
        Client seller = signIn("全部下架者");
        String back = goods(seller, "秋山图", "80");
        String gone = goods(seller, "春江图", "70");
        // Both goods are taken off on the server before the screen opens, so both rows start
        // off-shelf.
        seller.post("/tyjserver/goods/offTheShelf", "goodsIds", "[" + back + "]");
        seller.post("/tyjserver/goods/offTheShelf", "goodsIds", "[" + gone + "]");
        CollectionManagement all = open(CollectionManagement.class, new Intent());
        ((ViewPager) all.findViewById(R.id.more_tab_viewPager)).setCurrentItem(4);
        View allRoot = list(all.getWindow().getDecorView(), AllAdapter.class);
        row(allRoot, "秋山图").findViewById(R.id.tv_shelves).performClick();
        // The row is looked up again on each check, because a row view captured before the reply
        // could still show its old texts.
        waitFor("on sale", () -> texts(row(allRoot, "秋山图")).get(1).startsWith("上架时间"));
        assertEquals("1", state(seller, back));
        row(allRoot, "春江图").findViewById(R.id.tv_delete).performClick();
        waitFor("deleted", () -> !texts(allRoot).contains("春江图"));
        assertEquals("-1", state(seller, gone));
    }

    /** The added list's buttons: 下架 takes off the tapped row, 删除 and 上架 act on off-shelf rows, 编辑 opens the goods. */
    @Test
    public void addedListButtonsActOnTheirRow() throws Exception {
        Client seller = signIn("已添加管理者");
        String onSale = goods(seller, "江村图", "60");
        String deleted = goods(seller, "渔舟图", "50");
        String back = goods(seller, "松泉图", "40");
        seller.post("/tyjserver/goods/offTheShelf", "goodsIds", "[" + deleted + "]");
        seller.post("/tyjserver/goods/offTheShelf", "goodsIds", "[" + back + "]");
        // Parses the manaGoods reply with Gson into AllBean and feeds the goods list straight to
        // an AdderAdapter. getView with null convertView and parent builds a fresh row on each
        // call.
        java.util.ArrayList<AllBean.Data.Goods> goods = new com.google.gson.Gson().fromJson(
                seller.post("/tyjserver/goods/manaGoods").toString(), AllBean.class).data.goods;
        CollectionManagement manage = open(CollectionManagement.class, new Intent());
        AdderAdapter added = new AdderAdapter(manage, goods);
        // The reply is expected to put 松泉图 at index 0, 渔舟图 at index 1 and the on-sale 江村图 at index
        // 2.
        assertTrue(texts(added.getView(0, null, null)).get(1).startsWith("下架时间"));
        added.getView(0, null, null).findViewById(R.id.tv_modify).performClick();
        assertEquals(back, next(manage, EditCollectionInfoActivity.class).getStringExtra("goodsId"));
        // tv_shelves on the on-sale row takes it off on the server, and the adapter's count drops
        // from three to two.
        added.getView(2, null, null).findViewById(R.id.tv_shelves).performClick();
        settle();
        assertEquals("0", state(seller, onSale));
        assertEquals(2, added.getCount());
        // Index 1 is still 渔舟图 after the removal, because only the last entry went. tv_delete sets
        // its state to "-1".
        added.getView(1, null, null).findViewById(R.id.tv_delete).performClick();
        settle();
        assertEquals("-1", state(seller, deleted));
        // Index 0 must still be 松泉图 after both actions, so the last tap puts that goods back on
        // sale.
        assertEquals(back, goods.get(0).goodsId);
        added.getView(0, null, null).findViewById(R.id.tv_shelves).performClick();
        settle();
        assertEquals("1", state(seller, back));
    }
}
