package com.evterel.fragment.me.worksset.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.setUser;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evterel.TestSupport.Client;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The default works library (my sets' first row): signed and certified works by day, picking works or one day's works
 * into a set, a library work's detail. The library a new user has is what the operator's devices made (seeded): signed
 * works yesterday (溪山清远, 行书千字文) and three days ago (墨竹), certified works two days ago (荷塘, 隶书对联).
 */
@RunWith(RobolectricTestRunner.class)
public class WorksLibraryTest {

    /** An artist's default library shows signed works by day on 签章 and certified ones on 鉴证. */
    @Test
    public void artistsLibraryShowsSignedAndCertifiedWorksByDay() throws Exception {
        Client me = signIn("签章家甲");
        setUser(me, "artistState", "1");
        MyWorksSetActivity sets = open(MyWorksSetActivity.class, new Intent());
        waitForText(sets.findViewById(R.id.can_content_view), "默认作品库");
        WorksScreens.drain();
        click(sets.findViewById(R.id.can_content_view), "默认作品库");
        Intent next = nextStarted(sets);
        assertEquals(NewWorksLibraryActivity.class.getName(), next.getComponent().getClassName());
        NewWorksLibraryActivity library = open(NewWorksLibraryActivity.class, next);
        View days = library.findViewById(R.id.fl_worklibrary);
        waitForText(days, day(1));
        assertTrue(texts(days).contains(day(3)));
        assertFalse(texts(days).contains(day(2)));
        click(library.getWindow().getDecorView(), "鉴证");
        waitForText(days, day(2));
        assertFalse(texts(days).contains(day(1)));
    }

    /** A user who is not a formal artist gets the certified library alone. */
    @Test
    public void nonArtistGetsTheCertifiedLibrary() throws Exception {
        signIn("鉴证家甲");
        MyWorksSetActivity sets = open(MyWorksSetActivity.class, new Intent());
        waitForText(sets.findViewById(R.id.can_content_view), "默认作品库");
        WorksScreens.drain();
        click(sets.findViewById(R.id.can_content_view), "默认作品库");
        IdentityLibraryActivity library = open(IdentityLibraryActivity.class, nextStarted(sets));
        waitForText(library.findViewById(R.id.fl_worklibrary), day(2));
    }

    /** 添加 → 全选 → 添加到 → a set → 确定: the set shows the signed works; adding none is refused. */
    @Test
    public void pickLibraryWorksIntoASet() throws Exception {
        Client me = signIn("签章家乙");
        setUser(me, "artistState", "1");
        me.post("/tyjserver/workset/create", "name", "签章精选", "isOpen", "1");
        NewWorksLibraryActivity library = open(NewWorksLibraryActivity.class, new Intent());
        waitForText(library.findViewById(R.id.fl_worklibrary), day(1));
        WorksScreens.drain();
        click(library.getWindow().getDecorView(), "添加");
        ChooseSignWorksActivity choose = open(ChooseSignWorksActivity.class, nextStarted(library));
        waitForText(choose.findViewById(R.id.can_content_view), day(3));
        click(choose.getWindow().getDecorView(), "添加到");
        assertEquals("请选择您要添加的作品！", ShadowToast.getTextOfLatestToast());
        click(choose.getWindow().getDecorView(), "全选");
        assertEquals("3", texts(choose.findViewById(R.id.selectcounts)).get(0));
        WorksScreens.drain();
        click(choose.getWindow().getDecorView(), "添加到");
        WorkActivity set = intoSet(open(ChooseWorkSetActivity.class, nextStarted(choose)), "签章精选");
        waitForText(set.findViewById(R.id.can_content_view), "墨竹");
    }

    /** Certified works, into a new set: 添加 → 全选 → 添加到 → 创建 a set with a name → the new set shows them. */
    @Test
    public void pickCertifiedWorksIntoANewSet() throws Exception {
        signIn("鉴证家乙");
        CreatNewWorkSetActivity create = newSetFromAllCertifiedWorks();
        ((android.widget.EditText) create.findViewById(R.id.et_name)).setText("鉴证新集");
        click(create.getWindow().getDecorView(), "保存");
        Intent[] next = new Intent[1];
        waitFor("the new set opened", () -> {
            WorksScreens.later();
            return (next[0] = shadowOf((Activity) create).getNextStartedActivity()) != null;
        });
        WorkActivity set = open(WorkActivity.class, next[0]);
        waitForText(set.findViewById(R.id.can_content_view), "荷塘");
        assertTrue(texts(set).contains("鉴证新集"));
    }

    /** 保存 tapped twice quickly on 创建 makes one set (CreatNewWorkSetActivity sent the create twice). */
    @Test
    public void saveTappedTwiceMakesOneSet() throws Exception {
        Client me = signIn("鉴证家丁");
        CreatNewWorkSetActivity create = newSetFromAllCertifiedWorks();
        ((android.widget.EditText) create.findViewById(R.id.et_name)).setText("连点新集");
        click(create.getWindow().getDecorView(), "保存");
        click(create.getWindow().getDecorView(), "保存");
        waitFor("the new set opened", () -> {
            WorksScreens.later();
            return shadowOf((Activity) create).getNextStartedActivity() != null;
        });
        settle();
        org.json.JSONArray sets = me.post("/tyjserver/workset/sets").getJSONObject("data").getJSONArray("sets");
        int named = 0;
        for (int i = 0; i < sets.length(); i++) {
            named += "连点新集".equals(sets.getJSONObject(i).optString("name")) ? 1 : 0;
        }
        assertEquals(1, named);
    }

    /** 添加 → 全选 → 添加到 → 创建, from the signed-in user's certified works library. */
    private static CreatNewWorkSetActivity newSetFromAllCertifiedWorks() throws Exception {
        IdentityLibraryActivity library = open(IdentityLibraryActivity.class, new Intent());
        waitForText(library.findViewById(R.id.fl_worklibrary), day(2));
        WorksScreens.drain();
        click(library.getWindow().getDecorView(), "添加");
        ChooseIdentityWorksActivity choose = open(ChooseIdentityWorksActivity.class, nextStarted(library));
        waitForText(choose.findViewById(R.id.can_content_view), day(2));
        click(choose.getWindow().getDecorView(), "全选");
        WorksScreens.drain();
        click(choose.getWindow().getDecorView(), "添加到");
        ChooseWorkSetActivity target = open(ChooseWorkSetActivity.class, nextStarted(choose));
        WorksScreens.drain();
        click(target.getWindow().getDecorView(), "创建");
        CreatNewWorkSetActivity create = open(CreatNewWorkSetActivity.class, nextStarted(target));
        return create;
    }

    /**
     * A day's row → that day's works (a work opens its library detail) → 更多 → 添加到 → 全选 → 添加到
     * a set.
     */
    @Test
    public void oneDaysWorksIntoASetAndALibraryWorksDetail() throws Exception {
        Client me = signIn("签章家丙");
        setUser(me, "artistState", "1");
        me.post("/tyjserver/workset/create", "name", "昨日所作", "isOpen", "1");
        NewWorksLibraryActivity library = open(NewWorksLibraryActivity.class, new Intent());
        waitForText(library.findViewById(R.id.fl_worklibrary), day(1));
        WorksScreens.drain();
        click(library.findViewById(R.id.fl_worklibrary), day(1));
        DaySignWorksActivity oneDay = open(DaySignWorksActivity.class, nextStarted(library));
        waitForText(oneDay.findViewById(R.id.can_content_view), "溪山清远");
        assertTrue(texts(oneDay.findViewById(R.id.can_content_view)).contains("行书千字文"));

        WorksScreens.drain();
        click(oneDay.findViewById(R.id.can_content_view), "溪山清远");
        SignWorksDetailsActivity detail = open(SignWorksDetailsActivity.class, nextStarted(oneDay));
        waitForText(detail.getWindow().getDecorView(), "国画/山水/68×34cm");
        assertTrue(texts(detail).contains("溪山清远"));
        assertTrue(texts(detail).contains("签章家丙"));

        // the day's 更多 menu → 添加到
        oneDay.findViewById(R.id.tv_add).performClick();
        Intent menuIntent = shadowOf(oneDay).getNextStartedActivityForResult().intent;
        DayWorkLibraryMenu menu = open(DayWorkLibraryMenu.class, menuIntent);
        click(menu.getWindow().getDecorView(), "添加到");
        WorksScreens.drain();
        shadowOf(oneDay).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        ChooseDaySignWork choose = open(ChooseDaySignWork.class, nextStarted(oneDay));
        waitForText(choose.findViewById(R.id.totalcounts), "2");
        click(choose.getWindow().getDecorView(), "全选");
        assertEquals("2", texts(choose.findViewById(R.id.selectcounts)).get(0));
        WorksScreens.drain();
        click(choose.getWindow().getDecorView(), "添加到");
        WorkActivity set = intoSet(open(ChooseWorkSetActivity.class, nextStarted(choose)), "昨日所作");
        waitForText(set.findViewById(R.id.can_content_view), "溪山清远");
        assertFalse(texts(set).contains("墨竹"));
    }

    /** Picks the set in ChooseWorkSetActivity and confirms; the set's screen it opens. */
    private static WorkActivity intoSet(ChooseWorkSetActivity target, String setName) {
        waitForText(target.findViewById(R.id.can_content_view), setName);
        click(target.findViewById(R.id.can_content_view), setName);
        WorksScreens.drain();
        WorksScreens.dialogClick("确定");
        Intent[] next = new Intent[1];
        waitFor("the set opened", () -> {
            WorksScreens.later();
            return (next[0] = shadowOf((Activity) target).getNextStartedActivity()) != null;
        });
        return open(WorkActivity.class, next[0]);
    }

    /** A library day, as the library shows it: so many days ago. */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }
}
