/*
 * Checks that PersonWorkAdapter.addMoreList appends new sets to the very list the caller passed
 * in, and leaves the count alone for an empty page or null.
 */
package com.evterel.fragment.artcircle.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evterel.fragment.artcircle.bean.PersonBean;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonWorkAdapterTest {

    private static ArrayList<PersonBean.Data.Sets> page(String json) {
        // Wraps the array as {"data":{"sets":…}} so Gson can parse it as a PersonBean and return
        // its sets.
        return new Gson().fromJson("{\"data\":{\"sets\":" + json + "}}", PersonBean.class).data.sets;
    }

    @Test
    public void loadMoreAppendsToTheCallersListAndSkipsEmptyPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<PersonBean.Data.Sets> workList = page("[{\"setId\":1},{\"setId\":2}]");
        PersonWorkAdapter adapter = new PersonWorkAdapter(workList, activity, "u1");

        adapter.addMoreList(page("[{\"setId\":3}]"));
        adapter.addMoreList(new ArrayList<PersonBean.Data.Sets>());
        adapter.addMoreList(null);

        assertEquals(3, adapter.getItemCount());
        // The caller's list grew to three as well, so the adapter holds that same list rather than
        // a copy.
        assertEquals(3, workList.size());
        assertEquals(3, workList.get(2).setId);
    }
}
