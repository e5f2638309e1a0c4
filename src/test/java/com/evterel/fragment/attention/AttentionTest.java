/*
 * Drives the attention tab of MainActivity under Robolectric, with data set up through
 * TestSupport's Client posting to the server. A signed-in client follows users and collects work
 * sets first, then the tab and its search screen are opened and their lists checked and tapped.
 * The public static helpers build the tab, open its search screen from the header button, and
 * scroll to and tap ListView rows by their text. Screens that the tab starts are checked through
 * the Intent that nextStarted returns, and only the search screen is then opened from its Intent.
 */
package com.evterel.fragment.attention;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.attention.activity.AttentionSearchActivity;
import com.evterel.fragment.me.MeActivity;
import com.evterel.fragment.me.worksset.activity.OtherWorkActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The attention tab: people I follow, work sets I collected, exhibitions, search. */
@RunWith(RobolectricTestRunner.class)
public class AttentionTest {

    /** The userId of a seeded user (the art circle's other users), found through the people search. */
    public static String userId(Client c, String nickName) throws Exception {
        // Takes the first user the search returns, so the test depends on the wanted nick name
        // coming first in the server's answer.
        return c.post("/tyjserver/appUser/searchUsers", "key", nickName).getJSONObject("data")
                .getJSONArray("users").getJSONObject(0).getString("userId");
    }

    static MainActivity attentionTab() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab button is clicked. idle then runs the work the click posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_attention).performClick();
        TestSupport.idle();
        return main;
    }

    /** The attention tab's search button: the search screen it starts. */
    public static AttentionSearchActivity searchScreen() {
        MainActivity main = attentionTab();
        main.findViewById(R.id.iv_headsearch).performClick();
        Intent search = nextStarted(main);
        // The search screen is started in its focus mode, passed through the isAll extra.
        assertEquals("focus", search.getStringExtra("isAll"));
        return open(AttentionSearchActivity.class, search);
    }

    /** Searches people by a key and taps the one named: the home page it starts. */
    public static Intent personFromSearch(String key, String name) {
        AttentionSearchActivity search = searchScreen();
        ((AutoCompleteTextView) search.findViewById(R.id.auto_search)).setText(key);
        // With text entered, tv_cancel runs the search. The result list fills asynchronously, so
        // the code waits for the name before tapping.
        search.findViewById(R.id.tv_cancel).performClick();
        waitForText(search.findViewById(R.id.listview_search), name);
        tapRow(search.findViewById(R.id.listview_search), name);
        return nextStarted(search);
    }

    /** Scrolls the list (as a user swipes up) until the text shows. */
    public static ListView scrollTo(ListView list, String text) {
        // Stops after 50 steps of a third of the list's height each. tapRow then reports the row
        // as missing with the texts it could see.
        for (int i = 0; i < 50 && !texts(list).contains(text); i++) {
            list.scrollListBy(list.getHeight() / 3);
            TestSupport.idle();
        }
        return list;
    }

    /** Taps the list's row that shows the text (scrolled to). */
    public static void tapRow(ListView list, String text) {
        scrollTo(list, text);
        // Only children that are laid out are checked, which is why the list is scrolled first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // performItemClick takes the adapter position, which is the first visible position
                // plus the child index. For example, child 2 with position 5 first on screen is
                // item 7.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @Test
    public void followedPeopleCollectedSetsAndExhibitions() throws Exception {
        Client me = signIn("关注页用户");
        // Setup goes straight to the server: follow one user, then collect the first work set that
        // the set search returns for the name.
        me.post("/tyjserver/appUser/addFriend", "userId", userId(me, "素心书法"));
        String setId = me.post("/tyjserver/workset/workSetInfos", "search", "竹石小品").getJSONObject("data")
                .getJSONArray("setInfos").getJSONObject(0).getString("setId");
        me.post("/tyjserver/workset/collSet", "id", setId);
        MainActivity main = attentionTab();

        waitForText(main.findViewById(R.id.fl_discovery), "竹石小品");
        assertTrue(texts(main.findViewById(R.id.fl_discovery)).contains("墨竹轩主"));
        click(main.findViewById(R.id.fl_discovery), "竹石小品");
        Intent set = nextStarted(main);
        assertEquals(OtherWorkActivity.class.getName(), set.getComponent().getClassName());
        // The set id arrives as a JSON string but reaches the set screen as an int extra named
        // worksId.
        assertEquals(Integer.parseInt(setId), set.getIntExtra("worksId", 0));

        // rb_people switches the same container to followed people, whose rows are in the
        // art_interview ListView.
        main.findViewById(R.id.rb_people).performClick();
        TestSupport.idle();
        waitForText(main.findViewById(R.id.fl_discovery), "素心书法");
        tapRow(main.findViewById(R.id.art_interview), "素心书法");
        Intent person = nextStarted(main);
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        // The person screen gets the followed user's id under the extra id.
        assertEquals(userId(me, "素心书法"), person.getStringExtra("id"));

        // A tap on the tab's avatar starts MeActivity.
        main.findViewById(R.id.attention_touxiang).performClick();
        assertEquals(MeActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        main.findViewById(R.id.rb_exhibition).performClick();
        TestSupport.idle();
        // With no followed exhibitions, the first text in the container is the empty-state
        // message.
        assertEquals("暂无关注的展览", texts(main.findViewById(R.id.fl_discovery)).get(0));
    }

    @Test
    public void searchPeopleAndWorkSetsKeepsTheHistory() throws Exception {
        Client me = signIn("搜索的人");
        AttentionSearchActivity search = searchScreen();
        search.findViewById(R.id.tv_cancel).performClick();
        // An empty key shows a toast and runs no search.
        assertEquals("请输入要查询的文字！", ShadowToast.getTextOfLatestToast());

        Intent person = personFromSearch("墨竹", "墨竹轩主");
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(userId(me, "墨竹轩主"), person.getStringExtra("id"));

        search = searchScreen();
        ((AutoCompleteTextView) search.findViewById(R.id.auto_search)).setText("江南");
        // rb_two switches the search from people to work sets before the key is submitted by the
        // tap below.
        search.findViewById(R.id.rb_two).performClick();
        waitForText(search.findViewById(R.id.listview_search), "江南写生");
        tapRow(search.findViewById(R.id.listview_search), "江南写生");
        Intent set = nextStarted(search);
        assertEquals(OtherWorkActivity.class.getName(), set.getComponent().getClassName());
        // a new search: a frame drawn before its answer (when a tap may land) shows none of the old rows
        ListView results = search.findViewById(R.id.listview_search);
        ((AutoCompleteTextView) search.findViewById(R.id.auto_search)).setText("山水");
        search.findViewById(R.id.tv_cancel).performClick();
        // The forced measure and layout at the current size make the ListView rebuild its children
        // from the adapter as it stands right after the tap. No idle runs in between, so this
        // happens before the answer is handled.
        results.measure(View.MeasureSpec.makeMeasureSpec(results.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(results.getHeight(), View.MeasureSpec.EXACTLY));
        results.layout(results.getLeft(), results.getTop(), results.getRight(), results.getBottom());
        assertFalse(texts(results).contains("江南写生"));

        search = searchScreen();
        // A fresh search screen lists both earlier keys, so each submitted search was stored in
        // the history.
        assertTrue(texts(search.findViewById(R.id.listview_history_search)).contains("江南"));
        assertTrue(texts(search.findViewById(R.id.listview_history_search)).contains("墨竹"));
    }

    @Test
    public void clearedHistoryStaysClearedWhenTheTextIsDeleted() throws Exception {
        signIn("清历史的人");
        // Seeds the search_history preference with two comma-separated keys, committed before the
        // screen opens and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE).edit()
                .putString("history", "墨竹,江南,").commit();
        AttentionSearchActivity search = searchScreen();
        ListView history = search.findViewById(R.id.listview_history_search);
        assertTrue(texts(history).contains("江南"));

        // Clear, then type and delete text with iv_del. Deleting the text must not bring the
        // cleared keys back into the history list.
        search.findViewById(R.id.tv_clear_history).performClick();
        ((AutoCompleteTextView) search.findViewById(R.id.auto_search)).setText("山");
        search.findViewById(R.id.iv_del).performClick();
        TestSupport.idle();
        assertFalse(texts(history).contains("江南"));
    }
}
