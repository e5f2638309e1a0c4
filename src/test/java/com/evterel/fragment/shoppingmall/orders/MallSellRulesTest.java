/*
 * Checks static helpers without a server or screen. OrderDetailsActivity.stateText turns an order
 * state code and a boolean into display text, and bandsItem turns a band name into a tab index
 * string. StoreGoodsShowN.checkGoodsInfo returns an error message or null for new goods fields,
 * and joinScopes joins the chosen scopes.
 */
package com.evterel.fragment.shoppingmall.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evterel.fragment.shoppingmall.activity.sell.StoreGoodsShowN;
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MallSellRulesTest {

    @Test
    public void orderStateTextAndReturnTab() {
        // In these cases the boolean changes the text only for state "3". An unknown code such as
        // "D" gives an empty string, not null.
        assertEquals("待付款", OrderDetailsActivity.stateText("1", false));
        assertEquals("待发货", OrderDetailsActivity.stateText("2", true));
        assertEquals("已发货", OrderDetailsActivity.stateText("3", true));
        assertEquals("待收货", OrderDetailsActivity.stateText("3", false));
        assertEquals("已完成", OrderDetailsActivity.stateText("4", false));
        assertEquals("交易已取消", OrderDetailsActivity.stateText("0", true));
        assertEquals("", OrderDetailsActivity.stateText("D", false));

        // Null and a band with no tab, such as sellerrefund, both give null.
        assertEquals("0", OrderDetailsActivity.bandsItem("buyall"));
        assertEquals("1", OrderDetailsActivity.bandsItem("sellerpay"));
        assertEquals("3", OrderDetailsActivity.bandsItem("buyrec"));
        assertEquals("4", OrderDetailsActivity.bandsItem("buyfinish"));
        assertEquals("5", OrderDetailsActivity.bandsItem("sellercancle"));
        assertNull(OrderDetailsActivity.bandsItem(null));
        assertNull(OrderDetailsActivity.bandsItem("sellerrefund"));
    }

    @Test
    public void newGoodsInfoIsCheckedAndScopesJoined() {
        Map<String, String> scopes = new LinkedHashMap<String, String>();
        // An empty scope map alone makes the check fail, while null means every field passed.
        assertEquals("请选择使用场景", StoreGoodsShowN.checkGoodsInfo("100", "80", "60", "40", scopes));
        scopes.put("客厅", "客厅");
        assertNull(StoreGoodsShowN.checkGoodsInfo("100", "80.5", "60", "40", scopes));
        // A current price equal to the original passes, and only a current price above the
        // original is rejected. Three decimals or an empty price fail the format check, and a size
        // of "0" or empty fails the size check.
        assertNull(StoreGoodsShowN.checkGoodsInfo("100", "100", "60", "40", scopes));
        assertEquals("价格格式不合法！", StoreGoodsShowN.checkGoodsInfo("100.123", "80", "60", "40", scopes));
        assertEquals("价格格式不合法！", StoreGoodsShowN.checkGoodsInfo("100", "", "60", "40", scopes));
        assertEquals("请您修改现价（现价小于原价）", StoreGoodsShowN.checkGoodsInfo("80", "100", "60", "40", scopes));
        assertEquals("请输入正确的尺寸信息！", StoreGoodsShowN.checkGoodsInfo("100", "80", "0", "40", scopes));
        assertEquals("请输入正确的尺寸信息！", StoreGoodsShowN.checkGoodsInfo("100", "80", "60", "", scopes));

        // Entries are joined with "*" in insertion order, which is why the map is a LinkedHashMap.
        assertEquals("客厅", StoreGoodsShowN.joinScopes(scopes));
        scopes.put("书房", "书房");
        assertEquals("客厅*书房", StoreGoodsShowN.joinScopes(scopes));
    }
}
