/*
 * Runs the work-set screens end to end against a test server. Each test signs in a fresh user,
 * often seeds sets and works through the client's posts, then drives the real activities. A screen
 * hop is followed by taking the intent the current activity started and opening the target from
 * it; the test waits for expected text before tapping and drains before the next step. Outcomes
 * are read from views, toasts or fresh server queries. Screens started for a result get that
 * result handed back with receiveResult.
 */
package com.evterel.fragment.me.worksset.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.MeActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My work sets (me hub → 我的作品集): browse, create, manage an empty set, edit a set, change its cover. */
@RunWith(RobolectricTestRunner.class)
public class WorkSetsTest {

    /** The me hub's 作品集 row opens my sets after the default library, with its works count. */
    @Test
    public void meHubOpensMySetsAfterTheDefaultLibrary() throws Exception {
        // signIn returns a client for that user. Posting create first means the set exists before
        // the hub is built.
        Client me = signIn("集主甲");
        me.post("/tyjserver/workset/create", "name", "春山集", "isOpen", "1");
        MeActivity hub = Robolectric.buildActivity(MeActivity.class).setup().get();
        WorksScreens.drain();
        hub.findViewById(R.id.user_art_album).performClick();
        // nextStarted(hub) is the intent the row tap started, and open builds MyWorksSetActivity
        // from it.
        MyWorksSetActivity sets = open(MyWorksSetActivity.class, nextStarted(hub));
        // The list is filled later, so the test waits for the set's name before reading rows.
        waitForText(sets.findViewById(R.id.can_content_view), "春山集");
        WorksScreens.drain();
        // the default library row counts the works the operator's devices made for this user (seeded: 5)
        assertEquals("默认作品库", texts(sets.findViewById(R.id.can_content_view)).get(0));
        // Row texts come in screen order: index 0 is the default library's name and index 1 its
        // works count.
        assertEquals("5", texts(sets.findViewById(R.id.can_content_view)).get(1));
    }

    /** 创建 → a name and 仅自己 → 保存 opens the new, empty set; an empty name is refused. */
    @Test
    public void createASetFromMySets() throws Exception {
        signIn("集主乙");
        MyWorksSetActivity sets = open(MyWorksSetActivity.class, new Intent());
        waitForText(sets.findViewById(R.id.can_content_view), "默认作品库");
        WorksScreens.drain();
        click(sets.getWindow().getDecorView(), "创建");
        NewWorkSet create = open(NewWorkSet.class, nextStarted(sets));
        WorksScreens.drain();
        click(create.getWindow().getDecorView(), "保存");
        // Saving with the name field still empty must end at this toast.
        assertEquals("请输入作品集名称", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.et_name)).setText("夏荷集");
        click(create.getWindow().getDecorView(), "仅自己");
        click(create.getWindow().getDecorView(), "保存");
        // A valid save opens the new set in PublicWorkSet, which the asserts below expect to show
        // it as empty.
        Intent empty = nextStarted(create);
        assertEquals(PublicWorkSet.class.getName(), empty.getComponent().getClassName());
        PublicWorkSet set = open(PublicWorkSet.class, empty);
        assertTrue(texts(set).contains("夏荷集"));
        assertTrue(texts(set).contains("该作品集还没有作品"));
    }

    /** An empty set (tapped in my sets) → 更多 → 删除 → confirm: back in my sets, it is gone. */
    @Test
    public void deleteAnEmptySet() throws Exception {
        Client me = signIn("集主丙");
        // The set is made on the server with no works, and tapping it opens PublicWorkSet.
        me.post("/tyjserver/workset/create", "name", "空集待删", "isOpen", "1");
        MyWorksSetActivity sets = open(MyWorksSetActivity.class, new Intent());
        waitForText(sets.findViewById(R.id.can_content_view), "空集待删");
        WorksScreens.drain();
        click(sets.findViewById(R.id.can_content_view), "空集待删");
        PublicWorkSet set = open(PublicWorkSet.class, nextStarted(sets));
        WorksScreens.drain();
        set.findViewById(R.id.more).performClick();
        WorksScreens.menu("删除");
        // Both the menu item and the confirm button read 删除; this second tap confirms in the
        // dialog.
        WorksScreens.dialogClick("删除");
        // After deleting, the set screen starts my sets again, which must no longer list the set.
        MyWorksSetActivity after = open(MyWorksSetActivity.class, nextStarted(set));
        waitForText(after.findViewById(R.id.can_content_view), "默认作品库");
        WorksScreens.drain();
        assertFalse(texts(after).contains("空集待删"));
    }

    /** A set's 更多 → 编辑: a new name, 仅自己 and a cover chosen from its works → my sets show the new name. */
    @Test
    public void editASetsNameVisibilityAndCover() throws Exception {
        Client me = signIn("集主丁");
        // The create reply's data.id is the set id that publish adds to and that WorkActivity
        // receives as worksId.
        String setId = me.post("/tyjserver/workset/create", "name", "旧名集", "isOpen", "1").getJSONObject("data").getString("id");
        WorksScreens.publish(me, setId, "竹石图");
        WorkActivity works = open(WorkActivity.class, new Intent().putExtra("worksId", setId).putExtra("worksName", "旧名集").putExtra("find", "1"));
        waitForText(works.findViewById(R.id.can_content_view), "竹石图");
        WorksScreens.drain();
        works.findViewById(R.id.more).performClick();
        WorksScreens.menu("编辑");
        WorkEdit edit = open(WorkEdit.class, nextStarted(works));
        // String.valueOf turns a null field into "null", so this waits until the edit screen has
        // loaded isOpenS before the visibility tap below.
        waitFor("the set's visibility", () -> !"null".equals(String.valueOf(WorksScreens.field(edit, "isOpenS"))));
        ((EditText) edit.findViewById(R.id.et_name)).setText("新名集");
        click(edit.getWindow().getDecorView(), "仅自己");
        edit.findViewById(R.id.rl_change).performClick();
        // The cover chooser is started for a result; keeping its intent lets that result be
        // matched back to the request later.
        Intent choose = shadowOf(edit).getNextStartedActivityForResult().intent;
        ChooseCoverActivity cover = open(ChooseCoverActivity.class, choose);
        waitForText(cover.findViewById(R.id.can_content_view), "竹石图");
        WorksScreens.drain();
        click(cover.findViewById(R.id.can_content_view), "竹石图");
        WorksScreens.drain();
        // The chosen cover reaches the edit screen by hand: the cover activity's result code and
        // intent are delivered to edit for the same request intent.
        shadowOf(edit).receiveResult(choose, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        click(edit.getWindow().getDecorView(), "保存");
        MyWorksSetActivity sets = open(MyWorksSetActivity.class, nextStarted(edit));
        waitForText(sets.findViewById(R.id.can_content_view), "新名集");
        WorksScreens.drain();
        // This user made one set, read at index 0. Choosing 仅自己 must have saved it with showState
        // 0, against isOpen 1 at creation.
        assertEquals("0", me.post("/tyjserver/workset/sets").getJSONObject("data").getJSONArray("sets").getJSONObject(0).getString("showState"));
    }

    /** 换封面 on a set in my sets → tap a work: the set's cover is that work's picture. */
    @Test
    public void changeASetsCoverFromMySets() throws Exception {
        Client me = signIn("集主戊");
        String setId = me.post("/tyjserver/workset/create", "name", "封面集", "isOpen", "1").getJSONObject("data").getString("id");
        WorksScreens.publish(me, setId, "梅");
        WorksScreens.publish(me, setId, "兰");
        MyWorksSetActivity sets = open(MyWorksSetActivity.class, new Intent());
        waitForText(sets.findViewById(R.id.can_content_view), "封面集");
        WorksScreens.drain();
        // 换封面 is tapped on the set's row in my sets, so the chooser starts from there rather than
        // from an edit screen.
        click(sets.findViewById(R.id.can_content_view), "换封面");
        ChooseCoverActivity cover = open(ChooseCoverActivity.class, nextStarted(sets));
        waitForText(cover.findViewById(R.id.can_content_view), "梅");
        WorksScreens.drain();
        click(cover.findViewById(R.id.can_content_view), "梅");
        // From my sets, tapping a work starts my sets again instead of returning a result.
        assertEquals(MyWorksSetActivity.class.getName(), nextStarted(cover).getComponent().getClassName());
        // 梅 was published before 兰 yet is read at index 1, so the test expects the works list
        // newest first. Its imgUrl must equal the set's new coverPath.
        String mei = me.post("/tyjserver/workset/works", "setId", setId).getJSONObject("data").getJSONArray("works").getJSONObject(1).getString("imgUrl");
        assertEquals(mei, me.post("/tyjserver/workset/setinfo", "setId", setId).getJSONObject("data").getString("coverPath"));
    }

    /** A set with works (tapped in my sets) shows them; a tap opens the work; 更多 → 分享 reaches the share stand-in. */
    @Test
    public void browseASetsWorksAndShareIt() throws Exception {
        Client me = signIn("集主己");
        String setId = me.post("/tyjserver/workset/create", "name", "秋山集", "isOpen", "1").getJSONObject("data").getString("id");
        WorksScreens.publish(me, setId, "秋山图");
        MyWorksSetActivity sets = open(MyWorksSetActivity.class, new Intent());
        waitForText(sets.findViewById(R.id.can_content_view), "秋山集");
        WorksScreens.drain();
        click(sets.findViewById(R.id.can_content_view), "秋山集");
        WorkActivity works = open(WorkActivity.class, nextStarted(sets));
        waitForText(works.findViewById(R.id.can_content_view), "秋山图");
        // Polls the showstate field until it equals 1, the isOpen given at creation, before using
        // the menu.
        waitFor("the set's public state", () -> "1".equals(WorksScreens.field(works, "showstate")));
        WorksScreens.drain();
        click(works.findViewById(R.id.can_content_view), "秋山图");
        assertEquals(WorksDetailActivity.class.getName(), nextStarted(works).getComponent().getClassName());
        works.findViewById(R.id.more).performClick();
        WorksScreens.menu("分享");
        WorksScreens.share();
        // The share path ends in this toast here.
        assertEquals("分享服务不可用", ShadowToast.getTextOfLatestToast());
    }

    /** Another user's set (from a followed user's sets, lookset "1") shows its works; 更多 → 收藏 collects it. */
    @Test
    public void anotherUsersSetShowsItsWorksAndCanBeCollected() throws Exception {
        signIn("看客甲");
        // No set is created in this test, so set 9000100 and its work 秋江待渡 must already be on the
        // server. worksId goes as an int here, unlike the String used in the edit test.
        OtherWorkActivity set = open(OtherWorkActivity.class, new Intent().putExtra("worksId", 9000100)
                .putExtra("worksName", "山水小品").putExtra("lookset", "1"));
        waitForText(set.findViewById(R.id.can_content_view), "秋江待渡");
        set.findViewById(R.id.more).performClick();
        WorksScreens.menu("收藏");
        // Collecting answers with a toast that comes later, so the test polls for it rather than
        // asserting at once.
        waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // On reopening the menu, the item now reads 取消收藏, and choosing it reverses the collect.
        set.findViewById(R.id.more).performClick();
        WorksScreens.menu("取消收藏");
        waitFor("uncollected", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
