/*
 * Checks the buy flow's rules without driving any screen. It covers address validation and its
 * messages, parsing an address list and finding the default address, Gson parsing of the on-shelf,
 * sold and search lists, and the text shown for a sold goods item's state.
 */
package com.evterel.fragment.shoppingmall.activity.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evterel.fragment.shoppingmall.activity.buy.adapter.AlreadySaleAdapter;
import com.evterel.fragment.shoppingmall.activity.buy.bean.AddressManagement;
import com.evterel.fragment.shoppingmall.activity.buy.jsonparse.JsonParseAddressManagement;
import com.evterel.fragment.shoppingmall.management.fragment.SearchColBean;
import com.evterel.fragment.shoppingmall.management.fragment.ShelvesBean;
import com.evterel.fragment.shoppingmall.management.fragment.SoldBean;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MallBuyRulesTest {

    @Test
    public void addressIsValidated() {
        // A null answer means the address is valid. The postcode is optional: an empty one passes,
        // and so does a six-digit one.
        assertNull(InsertGetAddressActivity.checkAddress("张三", "13800138000", "浙江省", "杭州市", "西湖区", "文三路1号", ""));
        assertNull(InsertGetAddressActivity.checkAddress("张三", "13800138000", "浙江省", "杭州市", "西湖区", "文三路1号", "310000"));
        // Each of the following cases breaks one field, and the message names that field. A phone
        // of ten digits is refused, and an empty district fails the province/city/district
        // message.
        assertEquals("请填写收货人", InsertGetAddressActivity.checkAddress("", "13800138000", "浙江省", "杭州市", "西湖区", "文三路1号", ""));
        assertEquals("请填写正确的手机号码", InsertGetAddressActivity.checkAddress("张三", "1380013800", "浙江省", "杭州市", "西湖区", "文三路1号", ""));
        assertEquals("请填写所在省、市、区", InsertGetAddressActivity.checkAddress("张三", "13800138000", "浙江省", "杭州市", "", "文三路1号", ""));
        assertEquals("请填写详细地址", InsertGetAddressActivity.checkAddress("张三", "13800138000", "浙江省", "杭州市", "西湖区", "", ""));
        // The postcode "3100a0" has six characters, but one of them is a letter, so it is refused.
        assertEquals("邮政编码为6位数字", InsertGetAddressActivity.checkAddress("张三", "13800138000", "浙江省", "杭州市", "西湖区", "文三路1号", "3100a0"));
    }

    @Test
    public void addressListIsParsedAndDefaultFound() {
        // Two addresses are given, and their "state" marks the default: the first has "1" and the
        // second has "0".
        String json = "{\"state\":\"success\",\"data\":["
                + "{\"receiveId\":\"7\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"area\":\"西湖区\",\"addr\":\"文三路1号\","
                + "\"postcode\":\"310000\",\"state\":\"1\",\"tel\":\"13800138000\",\"name\":\"张三\"},"
                + "{\"receiveId\":\"8\",\"province\":\"江苏省\",\"city\":\"南京市\",\"area\":\"鼓楼区\",\"addr\":\"中山路2号\","
                + "\"postcode\":\"\",\"state\":\"0\",\"tel\":\"13900139000\",\"name\":\"李四\"}]}";
        List<AddressManagement> list = JsonParseAddressManagement.parseAddressData(json);
        assertEquals(2, list.size());
        AddressManagement first = list.get(0);
        assertEquals("7", first.getAddressId());
        // The full address joins province, city, district and street with no separators, while the
        // detail is the street part alone.
        assertEquals("浙江省杭州市西湖区文三路1号", first.getAddress_address());
        assertEquals("文三路1号", first.getAddress_detile());
        assertEquals("张三", first.getAddress_personname());
        // The address whose state is "1" is the default, and the one whose state is "0" is not.
        assertTrue(AddressManagementActivity.isDefault(first));
        assertFalse(AddressManagementActivity.isDefault(list.get(1)));
    }

    @Test
    public void goodsListsParseAndSoldOutStatesRead() {
        Gson gson = new Gson();
        // operDate arrives as a nested object that holds epoch milliseconds under "time".
        ShelvesBean shelves = gson.fromJson("{\"state\":\"success\",\"data\":{\"pageCount\":3,\"goods\":[{\"goodsId\":\"g1\","
                + "\"goodsName\":\"山水\",\"newPrice\":\"100.00\",\"browseCount\":\"5\",\"goodsRate\":\"0\","
                + "\"operDate\":{\"time\":1500000000000}}]}}", ShelvesBean.class);
        assertEquals(3, shelves.data.pageCount);
        assertEquals("g1", shelves.data.goods.get(0).getGoodsId());
        // goodsRate stays the string "0"; it is not read as a number.
        assertEquals("0", shelves.data.goods.get(0).goodsRate);
        assertEquals(1500000000000L, shelves.data.goods.get(0).operDate.time);

        // An empty goods array parses to an empty list, not to null, and the count is 0.
        SoldBean sold = gson.fromJson("{\"state\":\"success\",\"data\":{\"pageCount\":0,\"count\":0,\"goods\":[]}}", SoldBean.class);
        assertEquals(0, sold.data.count);
        assertTrue(sold.data.goods.isEmpty());

        SearchColBean search = gson.fromJson("{\"state\":\"success\",\"data\":{\"count\":1,\"pageCount\":1,\"goods\":[{\"goodsId\":\"g2\","
                + "\"imagePath\":\"a.jpg\",\"wClass\":\"国画\",\"sClass\":\"山水\",\"fClass\":\"\",\"size\":\"60*80\",\"price\":\"9\","
                + "\"state\":\"1\"}]}}", SearchColBean.class);
        SearchColBean.Data.Goods goods = search.data.goods.get(0);
        assertEquals("1", goods.getState());

        // State codes 2, 3 and 4 read as reserved, sold and taken off sale. A null state falls
        // back to the sold-out text.
        assertEquals("已被预定", AlreadySaleAdapter.stateText("2"));
        assertEquals("已售出", AlreadySaleAdapter.stateText("3"));
        assertEquals("已下架", AlreadySaleAdapter.stateText("4"));
        assertEquals("已抢空", AlreadySaleAdapter.stateText(null));
    }
}
