/*
 * Checks the cart adapter's checkbox rules against one shop of three goods that setUp builds. The
 * tests click checkboxes on freshly inflated group and child views, then read the same `groups`
 * and `children` collections back to see the state strings the adapter wrote. Every callback the
 * adapter fires is recorded as text in `calls`, so one comparison checks both the order and the
 * arguments. The last test round-trips a selected product through Java serialization inside a
 * SerializableMap.
 */
package com.evterel.fragment.shoppingmall.shoppingcarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.example.tyjcustom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopCartRulesTest {

    /**
     * The adapter is given these collections, and the tests later read the same ProductInfo
     * objects back after clicks, expecting the adapter's changes to show there.
     */
    private final List<GroupInfo> groups = new ArrayList<>();
    private final Map<String, List<ProductInfo>> children = new HashMap<>();
    /**
     * Each callback appends one line such as "child 0 1 2". Comparing calls.toString() then checks
     * which callbacks fired, in what order and with what values.
     */
    private final List<String> calls = new ArrayList<>();
    private ShopCartExpandableListViewAdapter adapter;
    private FrameLayout parent;

    /**
     * Only id, state and goodsState vary between products. The cart id becomes "c" + id, so id "7"
     * gives "c7". The prices "100" and "120" are what the serialization test reads back as the new
     * and original price.
     */
    private static ProductInfo product(String id, String state, String goodsState) {
        return new ProductInfo(id, "c" + id, "画" + id, "", "100", "山水", state, goodsState, false, "120", "0");
    }

    @Before
    public void setUp() {
        // The group is keyed "s1", which is the key the children map uses for its goods list. Type
        // "normal" is the selection mode; the edit test switches it to "edit".
        groups.add(new GroupInfo("s1", "店铺", "", "3", "0", "normal", false));
        List<ProductInfo> list = new ArrayList<>();
        // Item 0 is unselected ("2") and on sale, item 1 is selected ("1") and on sale, and item 2
        // has goodsState "2", whose checkbox the first test expects to be disabled. Because item 0
        // is unselected, the shop box starts unchecked.
        list.add(product("1", "2", "1"));
        list.add(product("2", "1", "1"));
        list.add(product("3", "2", "2"));
        children.put("s1", list);
        adapter = new ShopCartExpandableListViewAdapter(groups, children, RuntimeEnvironment.getApplication());
        // The four methods cover the two modes: checkGroup and checkChild for selection,
        // editCheckGroup and editCheckChild for edit mode.
        adapter.setCheckInterface(new ShopCartExpandableListViewAdapter.CheckInterface() {
            public void checkGroup(int g, String state) { calls.add("group " + g + " " + state); }
            public void checkChild(int g, int c, String state) { calls.add("child " + g + " " + c + " " + state); }
            public void editCheckChild(int g, int c, boolean checked) { calls.add("editChild " + g + " " + c + " " + checked); }
            public void editCheckGroup(int g, boolean checked) { calls.add("editGroup " + g + " " + checked); }
        });
        // This parent is only used for inflating item views. They are never attached to it.
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
    }

    /**
     * Passing null as convertView inflates a new view each time, so the checked state shown comes
     * from the current data rather than from a reused widget.
     */
    private CheckBox groupBox() {
        return (CheckBox) adapter.getGroupView(0, true, null, parent).findViewById(R.id.cb_group);
    }

    private CheckBox childBox(int c) {
        return (CheckBox) adapter.getChildView(0, c, false, null, parent).findViewById(R.id.cb_child);
    }

    @Test
    public void selectingForSettlementTouchesOnlyGoodsOnSale() {
        // 一件在售商品未选中：店铺不算选中；预定中的商品不能勾选
        assertFalse(groupBox().isChecked());
        assertFalse(childBox(2).isEnabled());

        // Clicking the shop box sets items 0 and 1 to "1" but leaves item 2 at "2". The shop then
        // reads as checked even though item 2 is unselected, so the shop's state only counts goods
        // whose goodsState is "1".
        groupBox().performClick();
        List<ProductInfo> list = children.get("s1");
        assertEquals("1", list.get(0).getState());
        assertEquals("1", list.get(1).getState());
        assertEquals("2", list.get(2).getState());
        assertTrue(groupBox().isChecked());

        // Unchecking item 1 writes "2" back into its state, and the shop box becomes unchecked on
        // the next rebuild.
        CheckBox second = childBox(1);
        second.performClick();
        assertEquals("2", list.get(1).getState());
        assertFalse(groupBox().isChecked());
        // Only the two clicks fire callbacks, with the new state each click set. Rebuilding views
        // does not add entries.
        assertEquals("[group 0 1, child 0 1 2]", calls.toString());
    }

    @Test
    public void editModeMarksGoodsForDeletionWithoutChangingSelection() {
        // The type string alone switches the adapter into edit mode.
        groups.get(0).setType("edit");
        // In edit mode, the shop click sets the group's edit flag instead of changing any goods'
        // state strings.
        groupBox().performClick();
        assertTrue(groups.get(0).getEditGroupState());
        childBox(0).performClick();
        List<ProductInfo> list = children.get("s1");
        assertEquals(Boolean.TRUE, list.get(0).getEditState());
        // Marking item 0 for deletion leaves its selection state at "2".
        assertEquals("2", list.get(0).getState());
        // Outside edit mode this reserved item is disabled. In edit mode it is enabled, so it can
        // be marked for deletion.
        assertTrue(childBox(2).isEnabled());
        assertEquals("[editGroup 0 true, editChild 0 0 true]", calls.toString());
    }

    @Test
    public void selectedGoodsSurviveTheBundle() throws Exception {
        // The value is stored as Object. writeObject throws NotSerializableException unless both
        // SerializableMap and ProductInfo implement Serializable.
        HashMap<String, Object> top = new HashMap<>();
        top.put("s1", product("7", "1", "1"));
        SerializableMap map = new SerializableMap();
        map.setMap(top);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(map);
        // Reading back from the written bytes yields new objects, so each field below must survive
        // serialization.
        SerializableMap back = (SerializableMap) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        ProductInfo p = (ProductInfo) back.getMap().get("s1");
        assertEquals("7", p.getId());
        assertEquals("c7", p.getCartId());
        assertEquals("100", p.getNewPrice());
        assertEquals("120", p.getOrgPrice());
        assertEquals("1", p.getGoodsState());
    }
}
