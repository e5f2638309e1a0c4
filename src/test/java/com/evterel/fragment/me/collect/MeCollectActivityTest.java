/*
 * Collects a seeded work set and a seeded work for a new user through the server, then opens
 * MeCollectActivity. It checks that each tab lists its item and that tapping it starts the right
 * detail screen with the item's id. The set's id travels as an Integer extra and the work's as a
 * String, so the two checks read them differently.
 */
package com.evterel.fragment.me.collect;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.worksset.activity.OtherWorkActivity;
import com.evterel.fragment.me.worksset.activity.WorksDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My collections (me hub → 我的收藏): the work sets and the works I collected, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class MeCollectActivityTest {

    // a seeded artist's public set "江南小景" and its work "雨巷"
    private static final String SET = "2500101", WORK = "2500102";

    @Test
    public void collectedSetsAndWorksAreListedAndOpen() throws Exception {
        Client me = signIn("拾光");
        // Sets are collected through collSet and single works through collForSet.
        me.post("/tyjserver/workset/collSet", "id", SET);
        me.post("/tyjserver/workset/collForSet", "id", WORK);

        MeCollectActivity collect = open(MeCollectActivity.class, new Intent());
        View screen = collect.getWindow().getDecorView();
        waitForText(screen, "江南小景");
        click(screen, "江南小景");
        Intent set = nextStarted(collect);
        assertEquals(OtherWorkActivity.class.getName(), set.getComponent().getClassName());
        // The extra is an Integer, so comparing it with the String constant would fail;
        // Integer.valueOf converts the constant first.
        assertEquals(Integer.valueOf(SET), set.getSerializableExtra("worksId"));

        // Switches to the works tab, which lists the collected work.
        click(screen, "作品");
        waitForText(screen, "雨巷");
        click(screen, "雨巷");
        Intent work = nextStarted(collect);
        assertEquals(WorksDetailActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(WORK, work.getStringExtra("worksId"));
    }
}
