/*
 * Exercises the news screens under Robolectric with the server's seeded news. NewsActivity's plate
 * list starts one list screen per plate. List rows start NewsDetailsActivity or
 * CultureTermsActivity, and on those screens the tests comment, reply, like and share. Helpers tap
 * a plate or a term by its text, open an article as the banner does, and fetch the latest
 * PopupWindow, which drives the comment box and the share sheets. Started screens are checked
 * through the Intent that nextStarted returns, and opened with open where their content is
 * asserted.
 */
package com.evterel.fragment.homepage.activity;

import static com.evterel.TestSupport.device;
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.evterel.TestSupport;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.homepage.activity.news.ArtInterviewActivity;
import com.evterel.fragment.homepage.activity.news.activity.BookReviewActivity;
import com.evterel.fragment.homepage.activity.news.activity.CultureAndArtColumnActivity;
import com.evterel.fragment.homepage.activity.news.activity.CultureTermsActivity;
import com.evterel.fragment.homepage.activity.news.activity.PictureClearActivity;
import com.evterel.fragment.homepage.activity.news.activity.ViewPagerActivity;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** News: the plates' lists, an article with comments, replies, likes and sharing, a culture term, the picture explainer. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** From the news entry, each kind of plate lists its news, and a row opens its article. */
    @Test
    public void eachPlateListsItsNews() {
        device();
        NewsActivity news = open(NewsActivity.class, new Intent());
        Intent interviews = plate(news, "艺术专访");
        assertEquals(ArtInterviewActivity.class.getName(), interviews.getComponent().getClassName());
        ArtInterviewActivity list = open(ArtInterviewActivity.class, interviews);
        waitForText(list.getWindow().getDecorView(), "对话青年油画家");
        assertTrue(texts(list).contains("雕塑家的一天"));
        ListView rows = list.findViewById(R.id.art_interview);
        // The interview row tapped here starts an article that carries its plate id, 20170001, as
        // a string extra.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent article = nextStarted(list);
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("20170001", article.getStringExtra("plateId"));

        BookReviewActivity books = open(BookReviewActivity.class, plate(news, "书籍评介"));
        waitForText(books.getWindow().getDecorView(), "读《林泉高致》");

        Intent terms = plate(news, "文化词条");
        assertEquals(CultureAndArtColumnActivity.class.getName(), terms.getComponent().getClassName());
        CultureAndArtColumnActivity termList = open(CultureAndArtColumnActivity.class, terms);
        waitForText(termList.getWindow().getDecorView(), "何为留白");
        ListView termRows = termList.findViewById(R.id.art_interview);
        // The first term row starts CultureTermsActivity with that term's newsId.
        termRows.performItemClick(termRows.getChildAt(0), 0, 0);
        Intent term = nextStarted(termList);
        assertEquals(CultureTermsActivity.class.getName(), term.getComponent().getClassName());
        assertEquals("1015", term.getStringExtra("newsId"));
    }

    /** An article, commented on, replied to, liked, and shared. */
    @Test
    public void commentReplyLikeAndShareAnArticle() throws Exception {
        TestSupport.Client reader = signIn("读者甲");
        NewsDetailsActivity article = article("1012");
        View screen = article.getWindow().getDecorView();
        waitForText(screen, "敦煌壁画的颜色");
        TextView comments = article.findViewById(R.id.comment_num), likes = article.findViewById(R.id.zan_num);
        // The counts are read before anything is done, so each check compares with the starting
        // counts rather than fixed numbers.
        int commented = Integer.parseInt(comments.getText().toString()), liked = Integer.parseInt(likes.getText().toString());

        article.findViewById(R.id.pinlun).performClick();
        // An empty comment only shows a toast.
        send("");
        assertEquals("请写下评论内容", ShadowToast.getTextOfLatestToast());
        article.findViewById(R.id.pinlun).performClick();
        send("颜色真好看");
        waitForText(screen, "颜色真好看");
        // The shown comment count rises by one as soon as the comment appears.
        assertEquals(String.valueOf(commented + 1), comments.getText().toString());

        ListView list = article.findViewById(R.id.art_interview);
        assertFalse(texts(list).contains("暂无评论"));
        // Row 0 is the article header, so row 1 is a comment. Replying to it shows the reply
        // prefixed with the commenter's nick.
        list.performItemClick(list.getChildAt(1), 1, 0);
        send("同意");
        waitForText(screen, "回复@读者甲:同意");
        // the reply is kept as a reply to the commenter
        assertTrue(reader.post("/tyjserver/2017.2.6/news/getCommentsByNewsId", "newsId", "1012", "page", "1", "pageSize", "10")
                .toString().contains("\"receNick\":\"读者甲\""));

        article.findViewById(R.id.zan_icon).performClick();
        // The like count is compared as text against the starting count plus one.
        waitFor("liked", () -> likes.getText().toString().equals(String.valueOf(liked + 1)));

        // a long press on my own comment deletes it
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
        // tv_save in the dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        waitFor("the comment deleted", () -> !texts(list).contains("颜色真好看"));
        // After the delete, the shown count still reads one more than at the start.
        assertEquals(String.valueOf(commented + 1), comments.getText().toString());

        article.findViewById(R.id.zhuanfa_icon).performClick();
        // iv_friend_icon in the share popup starts WXEntryActivity with a link that ends in the
        // article's newsId.
        popup().getContentView().findViewById(R.id.iv_friend_icon).performClick();
        Intent share = nextStarted(article);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("contentStr").endsWith("?newsId=1012"));
    }

    /** A tap on the article itself, the list's header above the comments, is no comment to reply to. */
    @Test
    public void aTapOnTheArticleAboveTheCommentsOpensNoReply() throws Exception {
        signIn("读者乙");
        NewsDetailsActivity article = article("1012");
        waitForText(article.getWindow().getDecorView(), "敦煌壁画的颜色");
        ListView list = article.findViewById(R.id.art_interview);
        // A tap on the header row must open neither a reply popup nor a new screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(null, popup());
        assertEquals(null, shadowOf(article).getNextStartedActivity());
    }

    /** The article's pictures, as its page reports them and a tap on one, open full screen. */
    @Test
    public void anArticlesPictureOpensFullScreen() {
        device();
        NewsDetailsActivity article = article("1013");
        waitForText(article.getWindow().getDecorView(), "一图看懂青绿山水");
        // The article body is a WebView, the first child of ll_webview. Its JavaScript interface,
        // registered as imagelistner, is called directly, as the page script would call it.
        WebView page = (WebView) ((ViewGroup) article.findViewById(R.id.ll_webview)).getChildAt(0);
        Object images = shadowOf(page).getJavascriptInterface("imagelistner");
        // The tyj.server system property gives the server base that the picture URL is built on.
        String picture = System.getProperty("tyj.server") + "/tyjserver/img/tlr1013.png";
        // The picture is reported with readImageUrl before openImage is called with it. The viewer
        // then shows one page, 1/1.
        ReflectionHelpers.callInstanceMethod(images, "readImageUrl", ReflectionHelpers.ClassParameter.from(String.class, picture));
        ReflectionHelpers.callInstanceMethod(images, "openImage", ReflectionHelpers.ClassParameter.from(String.class, picture));
        Intent full = nextStarted(article);
        assertEquals(ViewPagerActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(texts(open(ViewPagerActivity.class, full)).contains("1/1"));
    }

    /** A culture term shows its text and counts, and is liked and shared; liking needs a user. */
    @Test
    public void likeAndShareACultureTerm() throws Exception {
        device();
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("login_state", "false").commit();
        CultureTermsActivity guest = term("何为皴法");
        // Waits until the term's text and its look count are both filled in.
        waitFor("the term", () -> !texts(guest).isEmpty() && ((TextView) guest.findViewById(R.id.look_num)).getText().length() > 0);
        guest.findViewById(R.id.do_zan).performClick();
        // A like from a signed-out user starts LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());

        signIn("词条读者");
        CultureTermsActivity term = term("何为皴法");
        TextView likes = term.findViewById(R.id.zan_num);
        waitFor("the term's counts", () -> likes.getText().length() > 0);
        // The like label is a fixed prefix followed by the count, so stripping the prefix leaves
        // the number. For example, the prefix plus 4 gives 4, and the wait then expects the prefix
        // plus 5.
        int liked = Integer.parseInt(likes.getText().toString().replace(" · 赞", ""));
        term.findViewById(R.id.do_zan).performClick();
        waitFor("liked", () -> likes.getText().toString().equals(" · 赞" + (liked + 1)));
        term.findViewById(R.id.news_culture_share).performClick();
        // This share sheet uses iv_friends_icon, a different id from the article's share sheet.
        popup().getContentView().findViewById(R.id.iv_friends_icon).performClick();
        Intent share = nextStarted(term);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("contentStr").endsWith("?newsId=1009"));
    }

    /** A culture term the server no longer has answers "error"; the screen says so and does not crash. */
    @Test
    public void aCultureTermTheServerNoLongerHasShowsAnError() {
        device();
        // An unknown newsId makes the screen show the server error toast as soon as it opens.
        open(CultureTermsActivity.class, new Intent().putExtra("newsId", "1099999").putExtra("item_position", 0));
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
    }

    /** The picture explainer pages through its plate's pictures; the page shown is the one shared. */
    @Test
    public void pageThroughThePictureExplainerAndShareAPage() {
        device();
        NewsActivity news = open(NewsActivity.class, new Intent());
        Intent pictures = plate(news, "图了然");
        assertEquals(PictureClearActivity.class.getName(), pictures.getComponent().getClassName());
        PictureClearActivity pager = open(PictureClearActivity.class, pictures);
        ViewPager pages = pager.findViewById(R.id.view_pager);
        // Waits for the adapter to hold exactly three pictures.
        waitFor("the pictures", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        pages.setCurrentItem(1);
        TestSupport.idle();
        pager.findViewById(R.id.share).performClick();
        popup().getContentView().findViewById(R.id.iv_friend_icon).performClick();
        Intent share = nextStarted(pager);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("contentStr").endsWith("?newsId=1013"));
        // Sharing from page 1 links to news 1013 and marks the share with the tlrShare type.
        assertEquals("tlrShare", share.getStringExtra("shareType"));
    }

    /**
     * Taps the first laid-out plate row whose texts include the name, passing the child index as
     * its position. That index equals the adapter position only while the list is not scrolled.
     */
    private static Intent plate(NewsActivity news, String name) {
        ListView plates = news.findViewById(R.id.lv_plates);
        for (int i = 0; i < plates.getChildCount(); i++) {
            if (texts(plates.getChildAt(i)).contains(name)) {
                plates.performItemClick(plates.getChildAt(i), i, 0);
                return nextStarted(news);
            }
        }
        throw new AssertionError("no plate " + name + " in " + texts(plates));
    }

    /** An article as the home banner opens it. */
    private static NewsDetailsActivity article(String newsId) {
        // The banner extra Y and the newsId open the article the way the home banner does.
        return open(NewsDetailsActivity.class, new Intent().putExtra("banner", "Y").putExtra("newsId", newsId));
    }

    /** A culture term opened from the culture-term plate's list. */
    private static CultureTermsActivity term(String name) {
        // 20170006 is the culture-term plate's id. Its list is opened directly rather than through
        // NewsActivity.
        CultureAndArtColumnActivity list = open(CultureAndArtColumnActivity.class, new Intent().putExtra("plateId", "20170006"));
        waitForText(list.getWindow().getDecorView(), name);
        ListView rows = list.findViewById(R.id.art_interview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                rows.performItemClick(rows.getChildAt(i), i, 0);
            }
        }
        // Opens the term screen from the Intent the row tap started.
        return open(CultureTermsActivity.class, nextStarted(list));
    }

    private static PopupWindow popup() {
        // The most recent PopupWindow shown in the application, or null when none has shown. The
        // header-tap test relies on that null.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types into the comment pop-up and sends. */
    private static void send(String text) {
        // Relies on the comment box being the most recent popup shown.
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.edit)).setText(text);
        pop.findViewById(R.id.tv_send).performClick();
        TestSupport.idle();
    }
}
