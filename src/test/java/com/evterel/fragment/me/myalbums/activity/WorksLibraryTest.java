/*
 * Drives the works library screens under Robolectric for a signed-in account. It covers the day
 * and year grouping and the category filter of WorksLibraryActivity, and moving ticked works from
 * ControlLibraryWorksActivity into an existing or a newly created album. It also covers adding a
 * library work to personal products from PeopleInstruction. Each test signs in, opens a screen and
 * then follows the Intents that screen starts, handing each one to the next screen. The menu
 * helper reaches filter choices through WorksLibraryMenuActivity and the popup window it leaves
 * open, and names reads the library's finalMap to see which works are listed.
 */
package com.evterel.fragment.me.myalbums.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.settle;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.find.activity.MyArtAlbum;
import com.evterel.fragment.me.data.persondata.PeopleInstruction;
import com.evterel.fragment.me.myalbums.entity.LibraryWorkEntity2;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The works library of my art albums (作品库, from 我的画册) and putting its works into an album. */
@RunWith(RobolectricTestRunner.class)
public class WorksLibraryTest {

    /** My signed works grouped by signing date; 筛选 → 创作时间 groups them by year, newest first; 管理作品 opens the manager. */
    @Test
    public void libraryByDateAndByYear() throws Exception {
        // Two works signed in different years, so grouping by year must give two separate headers,
        // 2019 and 2021.
        Client me = signIn("作品库");
        Library.signedWork(me, "松", "2019-04-01");
        Library.signedWork(me, "竹", "2021-06-01");
        Library.startedNothingYet();
        WorksLibraryActivity library = open(WorksLibraryActivity.class, new Intent());
        View list = library.findViewById(R.id.lv_listview);
        // The default grouping is by day: the list is ready once a header in GetTime's yyyy-MM-dd
        // form for the current moment is shown, for example 2018-05-06.
        waitForText(list, MyWorkTimeUtils.GetTime(System.currentTimeMillis()));

        menu(library, "筛选");
        // 筛选 leaves a popup window open on the application; its content view is the sort and
        // filter panel clicked next.
        View sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(sort, "创作时间");
        click(sort, "确定");
        waitForText(list, "2019");
        // Newest first means 2021 sits directly before 2019 among the list's texts, with nothing
        // between them: if 2021 is at index 3, 2019 must be at 4.
        assertEquals(texts(list).indexOf("2021") + 1, texts(list).indexOf("2019"));

        menu(library, "管理作品");
        Intent manage = nextStarted(library);
        assertEquals(ControlLibraryWorksActivity.class.getName(), manage.getComponent().getClassName());
        // After switching to 创作时间, the manager is started with timestyle "2".
        assertEquals("2", manage.getStringExtra("timestyle"));
    }

    /** 筛选 → 花鸟 → 确定 lists my signed 国画 of flowers and birds only, 书法 my calligraphy only, 人物 nothing. */
    @Test
    public void categoryFilterNarrowsTheLibrary() throws Exception {
        // No works are added here: the account already has three library works, as the first
        // assertion checks.
        signIn("分类筛选者");
        Library.startedNothingYet();
        WorksLibraryActivity library = open(WorksLibraryActivity.class, new Intent());
        settle();
        assertEquals(3, names(library).size());

        menu(library, "筛选");
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(filter, "花鸟");
        click(filter, "确定");
        settle();
        // Of the three works, only 墨竹 falls under 花鸟.
        assertEquals(Arrays.asList("墨竹"), names(library));

        menu(library, "筛选");
        filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(filter, "书法");
        click(filter, "确定");
        settle();
        assertEquals(Arrays.asList("行书千字文"), names(library));

        // none of my works is of figures: the list empties
        menu(library, "筛选");
        // Each filter opens a fresh popup, so its content view is fetched again rather than
        // reused.
        filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(filter, "人物");
        click(filter, "确定");
        settle();
        assertEquals("暂无签章作品", ShadowToast.getTextOfLatestToast());
        // With nothing to list, the footer text is the only text left in the list view.
        assertEquals(Arrays.asList("没有更多数据了"), texts(library.findViewById(R.id.lv_listview)));
    }

    private static List<String> names(WorksLibraryActivity library) {
        List<String> names = new ArrayList<>();
        // Flattens finalMap's day groups into work names in their iteration order; the assertions
        // only compare lists of one name, so they do not rest on the order of the groups.
        for (List<LibraryWorkEntity2.Data.Work> day : library.finalMap.values()) {
            for (LibraryWorkEntity2.Data.Work w : day) {
                names.add(w.worksName);
            }
        }
        return names;
    }

    /** Tick a work, 移入, pick an album (it then holds the work); tick another, 移入, 新建 a new album with it. */
    @Test
    public void putChosenWorksIntoAnAlbumOrANewOne() throws Exception {
        Client me = signIn("移入者");
        Library.signedWork(me, "梅", "2020-01-01");
        Library.album(me, "旧画册");
        Library.startedNothingYet();
        // The manager's grouping and sorting extras are set directly, since this test does not
        // pass through the library screen.
        Intent manage = new Intent().putExtra("timestyle", "1").putExtra("sorttype", "1");

        AddChooseAlbumActivity choose = open(AddChooseAlbumActivity.class, moveFirstWork(manage));
        ListView albums = choose.findViewById(R.id.lv_listview);
        waitForText(albums, "旧画册");
        // The first row is 旧画册, the only album of this account.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        waitFor("added", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful add leaves the chooser for MyArtAlbum.
        assertEquals(MyArtAlbum.class.getName(), nextStarted(choose).getComponent().getClassName());

        Library.signedWork(me, "兰", "2020-02-01");
        choose = open(AddChooseAlbumActivity.class, moveFirstWork(manage));
        // 旧画册 now reads 1张, showing that the first work was kept in it.
        waitForText(choose.findViewById(R.id.lv_listview), "1张");
        click(choose.getWindow().getDecorView(), "新建");
        ChooseCreatAlbum create = open(ChooseCreatAlbum.class, nextStarted(choose));
        create.findViewById(R.id.tv_submit).performClick();
        // Submitting with an empty title is refused with a toast.
        assertEquals("请输入画册名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_title)).setText("新画册");
        create.findViewById(R.id.tv_submit).performClick();
        assertEquals(MyArtAlbum.class.getName(), nextStarted(create).getComponent().getClassName());

        // An empty worksIds list opens the chooser just to list the albums, where the new one must
        // appear.
        choose = open(AddChooseAlbumActivity.class, new Intent().putExtra("worksIds", "[]"));
        waitForText(choose.findViewById(R.id.lv_listview), "新画册");
    }

    /**
     * My 画作履历 page → 添加作品 → tick a library work, 移入(1): it joins my personal products and my personal page
     * opens. A new user's library is there without opening 作品集 first.
     */
    @Test
    public void addWorksToMyPersonalProducts() throws Exception {
        Client me = signIn("履历作者");
        Library.startedNothingYet();
        PeopleInstruction mine = open(PeopleInstruction.class, new Intent().putExtra("userId", me.userId));
        click(mine.getWindow().getDecorView(), "添加作品");
        MoveToPersonalProductActivity add = open(MoveToPersonalProductActivity.class, nextStarted(mine));
        ListView works = add.findViewById(R.id.lv_listview);
        // 溪山清远 comes with the account; the test adds no work to the library.
        waitForText(works, "溪山清远");
        click(works, "溪山清远");
        // The button label counts the ticked works, so one tick makes it 移入(1).
        click(add.getWindow().getDecorView(), "移入(1)");
        Intent page = nextStarted(add);
        assertEquals(PeopleInstruction.class.getName(), page.getComponent().getClassName());
        assertEquals(me.userId, page.getStringExtra("userId"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Reopening the page from the same Intent shows the moved work on it.
        waitForText(open(PeopleInstruction.class, page).getWindow().getDecorView(), "溪山清远");
    }

    /** In the works manager, ticks the first work shown and taps 移入: the album chooser it starts. */
    private static Intent moveFirstWork(Intent manage) {
        // Opened with the caller's extras; the ListView holds one row per group, each row with its
        // own picture grid.
        ControlLibraryWorksActivity works = open(ControlLibraryWorksActivity.class, manage);
        ListView groups = works.findViewById(R.id.lv_listview);
        // Rows appear only after the library has loaded, and the first row is used below.
        waitFor("the library", () -> groups.getChildCount() > 0);
        GridView grid = groups.getChildAt(0).findViewById(R.id.gv_pictures);
        // Ticks the first picture of the first group; 移入 then starts the album chooser for the
        // ticked works.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(works.getWindow().getDecorView(), "移入");
        return nextStarted(works);
    }

    private static void menu(WorksLibraryActivity library, String item) {
        // The menu is a separate activity started by iv_menu, not a popup of the library.
        library.findViewById(R.id.iv_menu).performClick();
        Intent menu = nextStarted(library);
        WorksLibraryMenuActivity popup = open(WorksLibraryMenuActivity.class, menu);
        click(popup.getWindow().getDecorView(), item);
        // Robolectric does not return results between activities on its own, so RESULT_OK with no
        // data is handed back to the library by hand after the item has been clicked in the menu.
        shadowOf(library).receiveResult(menu, Activity.RESULT_OK, null);
    }
}
