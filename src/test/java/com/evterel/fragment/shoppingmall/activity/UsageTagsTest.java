/*
 * Checks that a goods item's usage tags, saved on the server as one string joined by "*", come up
 * selected in the edit screen's tag grid. It then checks that tapping a tag flips its selection,
 * and that finishing the screen saves the new picks so a freshly opened edit screen shows them.
 */
package com.evterel.fragment.shoppingmall.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.TestSupport.started;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.TestSupport.Client;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Picking a goods item's usage tags on its edit screen: the picks are saved and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UsageTagsTest {

    /**
     * Walks every cell of the tag grid and reads the tv_dahao text view in each one. It answers
     * the selected state of the first cell whose text equals the tag. If no cell carries the tag
     * it throws, so a misspelt tag fails the test instead of reading as unpicked.
     */
    private static boolean picked(EditCollectionInfoActivity edit, String tag) {
        ViewGroup grid = (ViewGroup) edit.findViewById(R.id.mGridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.tv_dahao);
            if (tag.equals(t.getText().toString())) {
                return t.isSelected();
            }
        }
        throw new AssertionError("no tag " + tag);
    }

    @Test
    public void usageTagsArePickedAndSaved() throws Exception {
        Client seller = signIn("选标卖家");
        String goodsId = seller.post("/test/goods", "phone", seller.phone, "name", "山居图", "price", "800").getString("goodsId");
        // Sets scene to "客厅*书房", which holds two tags, so only those two should start picked.
        seller.post("/tyjserver/goods/uploadText", "goodsId", goodsId, "orgPrice", "900", "newPrice", "800",
                "goodsSize", "60*40", "skill", "写意", "material", "纸本", "scene", "客厅*书房", "rate", "10");
        EditCollectionInfoActivity edit = open(EditCollectionInfoActivity.class, new Intent().putExtra("goodsId", goodsId));
        View screen = edit.getWindow().getDecorView();
        // Waits for an unpicked tag's text, so the grid is filled before any cell is read.
        waitForText(screen, "卧室");
        assertTrue(picked(edit, "客厅") && picked(edit, "书房") && !picked(edit, "卧室"));
        // Each tap flips one tag: 卧室 becomes picked and 书房 is dropped, while 客厅 stays as it was.
        click(screen, "卧室");
        click(screen, "书房");
        assertTrue(picked(edit, "卧室") && !picked(edit, "书房"));
        // Finishing saves the picks and moves on to the draw screen.
        edit.findViewById(R.id.tv_finish_draw).performClick();
        started(edit, EditCollectionDrawActivity.class);

        // A new activity loads the goods from the server again, so these checks pass only if the
        // picks were saved and not just kept in the old views.
        EditCollectionInfoActivity again = open(EditCollectionInfoActivity.class, new Intent().putExtra("goodsId", goodsId));
        waitForText(again.getWindow().getDecorView(), "卧室");
        assertTrue(picked(again, "客厅") && picked(again, "卧室"));
        assertFalse(picked(again, "书房"));
    }
}
