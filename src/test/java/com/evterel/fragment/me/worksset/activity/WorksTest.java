/*
 * Drives the work screens end to end under Robolectric against the server the Client posts to:
 * each test signs a user in, opens screens from intents, taps their views, hands picker and
 * sub-screen results back by hand with receiveResult, then checks what the screens show and what
 * the server's own endpoints report. Preconditions are made either through the screens
 * (publishInANewSet, fillIn) or directly on the server with Client.post and
 * WorksScreens.publish/addDetail. A lost network is imitated by offline, which rebuilds the app's
 * shared OkHttp client with an interceptor that throws for one chosen path. WorksScreens.drain
 * runs before each tap whose started screen is read with nextStarted, so that earlier queued
 * starts are not returned instead.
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

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.activity.WelComeActivity;
import com.example.tyjcustom.R;

import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.CookieJar;

/** Works: publish and edit, a work's detail, comments, likes and likers, collect, delete, the splash's promoted work. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {

    /**
     * An empty set's 发布作品 → two photos from the device, a name, a category, a size and another target set →
     * 发布: that set shows the work, its detail both pictures.
     */
    @Test
    public void publishAWorkWithPhotosFromTheDevice() throws Exception {
        // The Client is kept for the setup and checks made on the server in this user's session.
        Client me = signIn("画者甲");
        PublishedWorks publish = publishInANewSet(me, "新作集");
        // Tapping 发布 before any picture is chosen is refused with the toast, checked before the
        // grid is filled.
        click(publish.getWindow().getDecorView(), "发布");
        assertEquals("请选择展示图！", ShadowToast.getTextOfLatestToast());

        // Cell 0 of the picture grid starts the picker for a result; its intent is read back so
        // that receiveResult can answer that request.
        GridView grid = publish.findViewById(R.id.gv_img);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo("main"));
        photos.add(photo("detail"));
        // The picker answers with the file paths under "outputList"; two paths give the work a
        // main picture and one detail, which is why the detail screen later counts 2.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("outputList", photos));
        ((EditText) publish.findViewById(R.id.et_woreName)).setText("松下问童子");
        click(publish.getWindow().getDecorView(), "分类");
        // The category popup's confirm button takes its preselected choice, which the next line
        // expects to be 国画/山水.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_address_ok).performClick();
        assertEquals("国画/山水", texts(publish.findViewById(R.id.tv_sort)).get(0));

        // 7a: the size (a zero side is refused)
        click(publish.getWindow().getDecorView(), "尺寸");
        // Robolectric does not launch the started screen, so WorkSize is opened by hand from the
        // intent PublishedWorks started.
        Intent sizeIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
        WorkSize size = open(WorkSize.class, sizeIntent);
        ((EditText) size.findViewById(R.id.et_height)).setText("80");
        ((EditText) size.findViewById(R.id.et_width)).setText("0");
        // Width 0 is refused with the toast, and the same WorkSize instance then takes the
        // corrected width.
        click(size.getWindow().getDecorView(), "保存");
        assertEquals("作品尺寸不能为0", ShadowToast.getTextOfLatestToast());
        ((EditText) size.findViewById(R.id.et_width)).setText("60");
        click(size.getWindow().getDecorView(), "保存");
        // The sub-screen's result code and intent are handed to publish as the platform would on
        // finish; 80 high and 60 wide reads 80×60cm, height first.
        shadowOf(publish).receiveResult(sizeIntent, shadowOf(size).getResultCode(), shadowOf(size).getResultIntent());
        assertEquals("80×60cm", texts(publish.findViewById(R.id.worksSize)).get(0));

        // 7b: the target set, another of the user's sets
        String otherId = me.post("/tyjserver/workset/create", "name", "另一集", "isOpen", "1").getJSONObject("data").getString("id");
        click(publish.getWindow().getDecorView(), "所属作品集");
        Intent setsIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
        ChooseZuoPinJiActivity sets = open(ChooseZuoPinJiActivity.class, setsIntent);
        // The chooser loads the sets asynchronously, so the tap waits until 另一集 is listed.
        waitForText(sets.getWindow().getDecorView(), "另一集");
        click(sets.getWindow().getDecorView(), "另一集");
        shadowOf(publish).receiveResult(setsIntent, shadowOf(sets).getResultCode(), shadowOf(sets).getResultIntent());
        assertEquals("另一集", texts(publish.findViewById(R.id.worksName)).get(0));

        // Queued starts are cleared first so that nextStarted returns the screen 发布 opens; its
        // worksId extra carries the target set's id, not the new work's.
        WorksScreens.drain();
        click(publish.getWindow().getDecorView(), "发布");
        Intent published = nextStarted(publish);
        assertEquals(otherId, published.getStringExtra("worksId"));
        WorkActivity set = open(WorkActivity.class, published);
        waitForText(set.findViewById(R.id.can_content_view), "松下问童子");
        // The new work's id is taken from the server's list of the target set, where it is the
        // only work, at index 0.
        WorksDetailActivity detail = open(WorksDetailActivity.class, new Intent().putExtra("worksId",
                me.post("/tyjserver/workset/works", "setId", otherId).getJSONObject("data").getJSONArray("works").getJSONObject(0).getString("id")));
        // The detail line joins category and size with /, and the count of 2 is the two photos
        // picked.
        waitForText(detail.findViewById(R.id.can_content_view), "国画/山水/80×60cm");
        assertEquals("2", texts(detail.findViewById(R.id.count)).get(0));
    }

    /** A decimal size gets the size prompt and the screen stays (WorkSize's unguarded parseInt crashed the save). */
    @Test
    public void decimalWorkSizeIsRefused() throws Exception {
        Client me = signIn("画者丙");
        // The publish screen comes from an empty new set, so only the size step is under test
        // here.
        PublishedWorks publish = publishInANewSet(me, "尺寸集");
        click(publish.getWindow().getDecorView(), "尺寸");
        WorkSize size = open(WorkSize.class, shadowOf(publish).getNextStartedActivityForResult().intent);
        ((EditText) size.findViewById(R.id.et_height)).setText("80.5");
        ((EditText) size.findViewById(R.id.et_width)).setText("60");
        // 80.5 is not a whole number: the save shows the general size prompt and isFinishing stays
        // false, so the screen remains open.
        click(size.getWindow().getDecorView(), "保存");
        assertEquals("请输入作品尺寸", ShadowToast.getTextOfLatestToast());
        assertFalse(size.isFinishing());
    }

    /** The owner: a work's 更多 → 编辑 → a new name → 发布 shows it in the detail; 更多 → 删除 removes it from its set. */
    @Test
    public void editAndDeleteOwnWork() throws Exception {
        Client me = signIn("画者乙");
        // The work and one detail picture are made on the server, so the edit screen opens with a
        // main picture and one detail.
        String setId = me.post("/tyjserver/workset/create", "name", "改作集", "isOpen", "1").getJSONObject("data").getString("id");
        String workId = WorksScreens.publish(me, setId, "初稿");
        WorksScreens.addDetail(me, workId);
        WorksDetailActivity detail = open(WorksDetailActivity.class, new Intent().putExtra("worksId", workId));
        waitForText(detail.findViewById(R.id.can_content_view), "初稿");
        // drain before the ⋯ tap, so nextStarted gives the screen that the 编辑 item starts.
        WorksScreens.drain();
        detail.findViewById(R.id.user_operate).performClick();
        WorksScreens.menu("编辑");
        PublishedWorks edit = open(PublishedWorks.class, nextStarted(detail));
        EditText name = edit.findViewById(R.id.et_woreName);
        // The screen fills its fields asynchronously; the wait also needs the private picList
        // (read by reflection) to be non-empty before the grid is used.
        waitFor("the work's fields and pictures", () -> "初稿".equals(name.getText().toString())
                && !((java.util.List<?>) WorksScreens.field(edit, "picList")).isEmpty());
        // a detail added here, then picked anew on its cell, takes that cell's place
        GridView grid = edit.findViewById(R.id.gv_img);
        // With the main picture and the loaded detail the grid shows 3 cells; cell 2 is the one
        // after the detail.
        waitFor("the detail's cell", () -> grid.getAdapter().getCount() == 3);
        // Cell 2 is tapped twice: the first pick adds a detail there, growing the grid from 3 to 4
        // cells, and the second pick on the same, now filled cell replaces it. The photo names use
        // the current count, so they differ (detail3, then detail4).
        for (int cell : new int[] {2, 2}) {
            grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
            ArrayList<String> photos = new ArrayList<>();
            photos.add(photo("detail" + grid.getAdapter().getCount()));
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("outputList", photos));
        }
        // 4 rather than 5 cells shows the second pick replaced the added detail instead of adding
        // another.
        assertEquals(4, grid.getAdapter().getCount());
        name.setText("定稿");
        WorksScreens.drain();
        // 保存 finishes the edit by starting a fresh detail screen, which must show the new name.
        click(edit.getWindow().getDecorView(), "保存");
        WorksDetailActivity edited = open(WorksDetailActivity.class, nextStarted(edit));
        waitForText(edited.findViewById(R.id.can_content_view), "定稿");

        edited.findViewById(R.id.user_operate).performClick();
        // 删除 in the ⋯ menu asks first; only the dialog's own 删除 button deletes, after which the
        // detail screen finishes.
        WorksScreens.menu("删除");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        waitFor("deleted", () -> edited.isFinishing());
        WorkActivity set = open(WorkActivity.class, new Intent().putExtra("worksId", setId).putExtra("worksName", "改作集"));
        // The set screen loads its works asynchronously; waiting for the private workBean keeps
        // the check below from passing on a list that was never loaded.
        waitFor("the set's works", () -> WorksScreens.field(set, "workBean") != null);
        assertFalse(texts(set).contains("定稿"));
    }

    /**
     * 发布 with no network → 稍后发布 → 发布 again, the detail's upload failing → 重新发布: one work, its detail once (the
     * second 发布 listed the detail twice, the retry published the work anew).
     */
    @Test
    public void aFailedPublishTriedAgainMakesOneWorkWithItsDetailOnce() throws Exception {
        Client me = signIn("画者丁");
        PublishedWorks publish = publishInANewSet(me, "重发集");
        // Two photos: a main picture and one detail, so both the publish and the upload calls are
        // made.
        fillIn(publish, "main", "detail");
        // The holder starts empty and no request's path matches it, so nothing fails until a path
        // is set.
        AtomicReference<String> down = offline();
        // The publish call itself fails as without a network, so no work exists yet when the fail
        // dialog shows.
        down.set("/tyjserver/workset/publish");
        click(publish.getWindow().getDecorView(), "发布");
        waitFor("the fail dialog", WorksTest::failDialogShown);
        // 稍后发布 closes the dialog and leaves the screen ready for another 发布.
        WorksScreens.dialogClick("稍后发布");
        // This time the publish call succeeds and only the detail upload fails, so the work is on
        // the server without its detail when the dialog shows again.
        down.set("/tyjserver/workset/upload");
        click(publish.getWindow().getDecorView(), "发布");
        waitFor("the fail dialog again", WorksTest::failDialogShown);
        // The network is back before 重新发布, and drain makes nextStarted return the screen that the
        // successful retry starts.
        down.set("");
        WorksScreens.drain();
        WorksScreens.dialogClick("重新发布");
        // The started screen's worksId extra is the set's id, which lists the set's works below.
        String setId = nextStarted(publish).getStringExtra("worksId");
        JSONArray works = me.post("/tyjserver/workset/works", "setId", setId).getJSONObject("data").getJSONArray("works");
        // Exactly one work with exactly one detail: the retry reuses the work already published
        // and uploads the detail once.
        assertEquals(1, works.length());
        assertEquals(1, me.post("/tyjserver/workset/detail", "worksId", works.getJSONObject(0).getString("id"))
                .getJSONObject("data").getJSONArray("detailImg").length());
    }

    /** The session ended and signing in again fails (the password was changed elsewhere): 发布 ends in the fail dialog. */
    @Test
    public void publishWhenSigningInAgainFailsShowsTheFailDialog() throws Exception {
        Client me = signIn("画者戊");
        PublishedWorks publish = publishInANewSet(me, "过期集");
        fillIn(publish, "main");
        // The password is changed on the server, so the app's attempt to sign in again with the
        // stored one fails.
        TestSupport.setUser(me, "password", "changed1");
        // A client without cookies drops the session, so the publish call needs that failing
        // sign-in and ends in the fail dialog.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().cookieJar(CookieJar.NO_COOKIES).build());
        click(publish.getWindow().getDecorView(), "发布");
        waitFor("the fail dialog", WorksTest::failDialogShown);
    }

    /** 编辑 a work whose first detail picture can't be downloaded: it keeps its cell, so a pick on the next cell replaces that one. */
    @Test
    public void aDetailThatFailsToDownloadKeepsItsCellOnEdit() throws Exception {
        Client me = signIn("画者己");
        String setId = me.post("/tyjserver/workset/create", "name", "残图集", "isOpen", "1").getJSONObject("data").getString("id");
        // Two detail pictures are added on the server, then /test/lose is given the first one's
        // imgUrl so that picture cannot be downloaded.
        String workId = WorksScreens.publish(me, setId, "两页");
        WorksScreens.addDetail(me, workId);
        WorksScreens.addDetail(me, workId);
        JSONArray details = me.post("/tyjserver/workset/detail", "worksId", workId).getJSONObject("data").getJSONArray("detailImg");
        me.post("/test/lose", "path", details.getJSONObject(0).getString("imgUrl"));
        // The edit screen is opened directly: workSId carries the work's id and worksId the set's.
        PublishedWorks edit = open(PublishedWorks.class, new Intent().putExtra("workSId", workId).putExtra("worksId", setId));
        // 3 entries in picList are the main picture and both details, the one that failed to
        // download included.
        waitFor("the three pictures", () -> ((java.util.List<?>) WorksScreens.field(edit, "picList")).size() == 3);
        GridView grid = edit.findViewById(R.id.gv_img);
        // Cell 2 is the second detail's cell, so the pick replaces that detail and not the failed
        // first one.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo("anew"));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("outputList", photos));
        WorksScreens.drain();
        click(edit.getWindow().getDecorView(), "保存");
        nextStarted(edit);
        JSONArray left = me.post("/tyjserver/workset/detail", "worksId", workId).getJSONObject("data").getJSONArray("detailImg");
        // Two details remain and the first keeps its original imgId: the failed picture held its
        // place and only the second was replaced.
        assertEquals(2, left.length());
        assertEquals(details.getJSONObject(0).getInt("imgId"), left.getJSONObject(0).getInt("imgId"));
    }

    /** Another user's work shows its fields and author card; a like puts the user among the likers, and 关注 there follows. */
    @Test
    public void workDetailLikeAndFollowALiker() throws Exception {
        // Another user registers and likes the work first, so the likers list holds two rows once
        // this user likes it.
        Client liker = Client.register("赏画人");
        liker.post("/tyjserver/workset/zanForSet", "id", "9000102");
        // The signed-in user is a third user, neither the liker nor the work's author.
        signIn("看客乙");
        WorksDetailActivity detail = open(WorksDetailActivity.class, new Intent().putExtra("worksId", "9000102"));
        waitForText(detail.findViewById(R.id.can_content_view), "秋江待渡");
        // The category/size line, the author's name and the description are all on the detail
        // screen.
        assertTrue(texts(detail).contains("国画/山水/68×68cm"));
        assertTrue(texts(detail).contains("松石山人"));
        assertTrue(texts(detail).contains("秋江一叶舟。"));
        detail.findViewById(R.id.iv_detail_star).performClick();
        // The like is sent asynchronously, so the test waits for its toast.
        waitFor("liked", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // drain, so nextStarted returns the likers screen that iv_detail_more starts.
        WorksScreens.drain();
        detail.findViewById(R.id.iv_detail_more).performClick();
        WorksZanActivity likers = open(WorksZanActivity.class, nextStarted(detail));
        waitForText(likers.findViewById(R.id.can_content_view), "赏画人");
        // the newest liker first: this user (no follow button on one's own row), then 赏画人
        android.support.v7.widget.RecyclerView list = likers.findViewById(R.id.can_content_view);
        // Row 1 is 赏画人 because the newest liker comes first: row 0 is this user, whose row has no
        // follow button.
        list.getChildAt(1).findViewById(R.id.iv_attention).performClick();
        waitFor("followed", () -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Once followed, the row's follow button is hidden.
        assertEquals(android.view.View.GONE, list.getChildAt(1).findViewById(R.id.iv_attention).getVisibility());
    }

    /**
     * A comment typed under a work shows in its comment list (and a later opening's); an empty one is refused;
     * a reply to it shows; its author deletes it.
     */
    @Test
    public void commentOnAWork() throws Exception {
        signIn("评画人");
        WorksDetailActivity detail = open(WorksDetailActivity.class, new Intent().putExtra("worksId", "9000101"));
        waitForText(detail.findViewById(R.id.can_content_view), "松风图");
        // An empty comment is refused with a toast before anything is sent.
        detail.findViewById(R.id.btn_pinlun).performClick();
        assertEquals("请输入你想说的话", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.pinlun)).setText("笔意苍劲");
        detail.findViewById(R.id.btn_pinlun).performClick();
        // listed scrolls to the end because comment rows below the tall header are laid out only
        // then; the wait also needs the input cleared, which happens once the comment is sent.
        waitFor("the comment listed", () -> WorksScreens.listed(detail.findViewById(R.id.can_content_view)).contains("笔意苍劲")
                && ((EditText) detail.findViewById(R.id.pinlun)).getText().length() == 0);
        // A fresh detail screen loads the comments from the server, so the comment and its
        // author's name must have been stored.
        WorksDetailActivity later = open(WorksDetailActivity.class, new Intent().putExtra("worksId", "9000101"));
        waitFor("the comment listed later", () -> WorksScreens.listed(later.findViewById(R.id.can_content_view)).contains("笔意苍劲"));
        assertTrue(WorksScreens.listed(later.findViewById(R.id.can_content_view)).contains("评画人"));

        // a reply to it (tap the comment, write, 发送), then the author deletes the comment (long press, 删除)
        android.support.v7.widget.RecyclerView list = later.findViewById(R.id.can_content_view);
        // Tapping the comment opens the reply input; the reply's row text ends with the reply,
        // hence endsWith rather than equals.
        click(list, "笔意苍劲");
        ((EditText) later.findViewById(R.id.et_pinglun)).setText("多谢指点");
        click(later.getWindow().getDecorView(), "发送");
        waitFor("the reply listed", () -> WorksScreens.listed(list).stream().anyMatch(t -> t.endsWith("多谢指点")));
        // Scrolling again lays out the rows so that find locates the comment's view for the long
        // press.
        WorksScreens.listed(list);
        WorksScreens.find(list, "笔意苍劲").performLongClick();
        WorksScreens.dialogClick("删除");
        // The comment is removed from the list once the dialog's 删除 goes through.
        waitFor("the comment deleted", () -> !WorksScreens.listed(list).contains("笔意苍劲"));
    }

    /** Another user's work: 更多 → 收藏, then 取消收藏; 更多 → 分享 reaches the share stand-in. */
    @Test
    public void collectAndShareAnotherUsersWork() throws Exception {
        signIn("藏家甲");
        WorksDetailActivity detail = open(WorksDetailActivity.class, new Intent().putExtra("worksId", "9000101"));
        waitForText(detail.findViewById(R.id.can_content_view), "松风图");
        // Each ⋯ tap shows a new popup, which menu reads as the latest one.
        detail.findViewById(R.id.user_operate).performClick();
        WorksScreens.menu("收藏");
        waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.user_operate).performClick();
        // Once collected, the menu offers 取消收藏 in place of 收藏.
        WorksScreens.menu("取消收藏");
        waitFor("uncollected", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.user_operate).performClick();
        WorksScreens.menu("分享");
        // Sharing to the first platform is answered with the unavailable toast.
        WorksScreens.share();
        assertEquals("分享服务不可用", ShadowToast.getTextOfLatestToast());
    }

    /** From the start: the splash shows the promoted work; a tap opens its detail. */
    @Test
    public void splashPromotedWorkOpensItsDetail() throws Exception {
        // a later launch (the first one goes through the guide)
        com.evterel.TestSupport.device().getSharedPreferences("config", 0).edit().putString("abc", "value").commit();
        // The splash is opened with an empty intent, after the config preference written just
        // above.
        WelComeActivity splash = open(WelComeActivity.class, new Intent());
        // The splash loads the promoted work asynchronously; its name and 136×68cm size are shown.
        waitForText(splash.getWindow().getDecorView(), "松风图");
        assertTrue(texts(splash).contains("136×68cm"));
        // drain, so the intent read after the tap on the work's picture is the one that tap
        // starts.
        WorksScreens.drain();
        splash.findViewById(R.id.iv_workimg).performClick();
        Intent work = nextStarted(splash);
        assertEquals(WorksDetailActivity.class.getName(), work.getComponent().getClassName());
        WorksDetailActivity detail = open(WorksDetailActivity.class, work);
        // The detail opened from the splash's intent shows the promoted work's description.
        waitForText(detail.findViewById(R.id.can_content_view), "松下听风，溪上看云。");
    }

    /** A new public set of the user's, opened empty → 发布作品. */
    private static PublishedWorks publishInANewSet(Client me, String name) throws Exception {
        // The set is made on the server; PublicWorkSet is then opened with the extras it reads:
        // find "1", the set's name and its id.
        String setId = me.post("/tyjserver/workset/create", "name", name, "isOpen", "1").getJSONObject("data").getString("id");
        PublicWorkSet empty = open(PublicWorkSet.class, new Intent().putExtra("find", "1").putExtra("workname", name).putExtra("worksId", setId));
        // drain before 发布作品, so nextStarted returns the publish screen's intent.
        WorksScreens.drain();
        click(empty.getWindow().getDecorView(), "发布作品");
        PublishedWorks publish = open(PublishedWorks.class, nextStarted(empty));
        // The returned screen has nothing filled in; each test fills what it needs.
        return publish;
    }

    /** Photos from the device (the first the main picture), a name and the category's first choice. */
    private static void fillIn(PublishedWorks publish, String... names) throws Exception {
        GridView grid = publish.findViewById(R.id.gv_img);
        // Cell 0 starts the picker; its intent is answered with one path per name, in order, the
        // first becoming the main picture.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ArrayList<String> photos = new ArrayList<>();
        for (String name : names) {
            photos.add(photo(name));
        }
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("outputList", photos));
        ((EditText) publish.findViewById(R.id.et_woreName)).setText("重山");
        click(publish.getWindow().getDecorView(), "分类");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_address_ok).performClick();
    }

    /** The app's calls to the address path the holder names fail as without a network (none while it is empty). */
    private static AtomicReference<String> offline() {
        // The holder is returned so a test can change the failing path between taps; the
        // interceptor compares it with each request's encoded path exactly.
        AtomicReference<String> down = new AtomicReference<>("");
        // The interceptor is added to a builder of the current client, keeping its other settings,
        // and initClient puts the rebuilt client in use for the app's later calls.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals(down.get())) {
                // Throwing IOException makes the call fail the way a lost network does, before any
                // request is sent.
                throw new IOException("no network");
            }
            return chain.proceed(chain.request());
        }).build());
        return down;
    }

    private static boolean failDialogShown() {
        // The latest dialog counts only while it is showing and holds a 重新发布 button, so a
        // dismissed or different dialog does not.
        return ShadowDialog.getLatestDialog().isShowing()
                && WorksScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新发布") != null;
    }

    /** A photo on the device, as the picker hands it back. */
    private static String photo(String name) throws Exception {
        // TestSupport.picture makes a 40×30 image file; its absolute path is what the picker would
        // hand back.
        return TestSupport.picture(name + ".png", 40, 30).getAbsolutePath();
    }
}
