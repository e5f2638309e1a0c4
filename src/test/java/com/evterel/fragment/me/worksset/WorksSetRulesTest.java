/*
 * Checks the works-set beans and helpers on their own, under Robolectric because the adapters and
 * popup are Android classes. Each test covers one piece with no server and no shared state: Gson
 * parsing of the liked-users reply, selection bookkeeping in the day-works chooser, paging in the
 * works adapter, and tap dispatch in the title popup.
 */
package com.evterel.fragment.me.worksset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evterel.fragment.me.worksset.adapter.ChooseDaySignWorksAdapter;
import com.evterel.fragment.me.worksset.adapter.WorkAdapter;
import com.evterel.fragment.me.worksset.bean.DaySignworkentity;
import com.evterel.fragment.me.worksset.bean.WorkBean;
import com.evterel.fragment.me.worksset.bean.WorkLikedUsersBean;
import com.evterel.fragment.me.worksset.utils.ActionItem;
import com.evterel.fragment.me.worksset.utils.TitlePopup;
import com.example.tyjcustom.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WorksSetRulesTest {

    @Test
    public void likedUsersParseFromTheServerJson() {
        String json = "{\"state\":\"success\",\"data\":{\"pageCount\":3,\"likedUsers\":[{\"userId\":\"7\",\"portrait\":\"http://x/p.jpg\","
                + "\"nickName\":\"墨香\",\"signature\":\"写字\",\"relation\":\"fans\"}]}}";
        // Gson fills the nested data and liked-user objects by matching JSON keys to field names,
        // so the asserts below read those fields directly.
        WorkLikedUsersBean bean = new Gson().fromJson(json, WorkLikedUsersBean.class);
        assertEquals("success", bean.state);
        assertEquals(3, bean.data.pageCount);
        WorkLikedUsersBean.Data.LikedUsers user = bean.data.likedUsers.get(0);
        assertEquals("7", user.getUserId());
        assertEquals("墨香", user.nickName);
        assertEquals("fans", user.relation);
        // The setter must write the same field the next assert reads.
        user.setRelation("focus");
        assertEquals("focus", user.relation);
    }

    @Test
    public void daySelectionTogglesIdsAndReportsAllSelected() {
        // Data and GroupInfo are inner classes, so each needs an enclosing instance, hence the
        // outer.new form.
        DaySignworkentity.Data data = new DaySignworkentity().new Data();
        ArrayList<DaySignworkentity.Data.GroupInfo> list = new ArrayList<>();
        for (String id : new String[]{"11", "12"}) {
            DaySignworkentity.Data.GroupInfo info = data.new GroupInfo();
            info.worksId = id;
            list.add(info);
        }
        ChooseDaySignWorksAdapter adapter = new ChooseDaySignWorksAdapter(list, null);
        // toggle flips one item and returns whether all are now selected. Selecting 11 of two
        // gives false, adding 12 gives true with two ids, and deselecting 11 gives false again.
        assertFalse(adapter.toggle(0));
        assertTrue(list.get(0).isSelected);
        // selectIds is keyed by worksId and stores the id as its value.
        assertEquals("11", adapter.selectIds.get("11"));
        assertTrue(adapter.toggle(1));
        assertEquals(2, adapter.selectIds.size());
        assertFalse(adapter.toggle(0));
        assertFalse(list.get(0).isSelected);
        // Deselecting removes the key rather than blanking it, so the size drops from 2 to 1.
        assertNull(adapter.selectIds.get("11"));
        assertEquals(1, adapter.selectIds.size());
    }

    @Test
    public void workPagesAppendAndEmptyPagesAreIgnored() {
        WorkBean.Data data = new WorkBean().new Data();
        ArrayList<WorkBean.Data.Works> first = new ArrayList<>();
        first.add(data.new Works());
        WorkAdapter adapter = new WorkAdapter(first, null);
        ArrayList<WorkBean.Data.Works> more = new ArrayList<>();
        more.add(data.new Works());
        more.add(data.new Works());
        // One starting work plus two more gives 3.
        adapter.addMoreList(more);
        assertEquals(3, adapter.getItemCount());
        adapter.addMoreList(new ArrayList<WorkBean.Data.Works>());
        adapter.addMoreList(null);
        assertEquals(3, adapter.getItemCount());
        // The added work shows up in the caller's first list, so addMoreList appends into the list
        // passed to the constructor.
        assertSame(more.get(1), first.get(2));
    }

    @Test
    public void titlePopupReportsTheTappedActionByAddOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitlePopup popup = new TitlePopup(activity, 200, 200);
        popup.addAction(new ActionItem(activity, "收藏"));
        // cleanAction drops the earlier 收藏 item, so positions restart at 0 with 分享.
        popup.cleanAction();
        final ActionItem share = new ActionItem(activity, "分享");
        final ActionItem edit = new ActionItem(activity, "编辑");
        popup.addAction(share);
        popup.addAction(edit);
        final Object[] got = new Object[2];
        popup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                got[0] = item;
                got[1] = position;
            }
        });
        ListView list = (ListView) popup.getContentView().findViewById(R.id.title_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is 编辑, the second item added, and the listener receives that same object with
        // position 1.
        list.performItemClick(null, 1, 1);
        assertSame(edit, got[0]);
        assertEquals(1, got[1]);
    }
}
