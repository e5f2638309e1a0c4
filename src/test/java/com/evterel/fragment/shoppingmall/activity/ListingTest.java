/*
 * Exercises the seller's listing screens: adding pictures and a description, editing text and
 * prices, previewing, publishing and deleting. Listings are built over HTTP by draft, which
 * ensures a shop exists and turns a new work into goods. listing then adds the text step, with
 * original price 900 and present price 800. pickPicture plays both device answers a picture pick
 * needs, album then crop, and writes a real JPEG where the crop was told to save. content returns
 * each screen's root view so any text on it can be searched.
 */
package com.evterel.fragment.shoppingmall.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static com.evterel.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.evterel.TestSupport;
import com.evterel.fragment.shoppingmall.management.activity.CollectionManagement;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;

/** A seller's listing: its pictures, its text and prices, preview, publish and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ListingTest {

    @Test
    public void listingGetsItsMainPictureDescriptionAndADetailPicture() throws Exception {
        TestSupport.Client seller = signIn("上图卖家");
        String goodsId = listing(seller, "秋山图", "10");
        AddCpDrawActivity draw = open(AddCpDrawActivity.class, new Intent().putExtra("goodsId", goodsId)
                .putExtra("worksId", "1").putExtra("goodDes", "null"));
        // Waits until the list has an adapter before any click, taking that as the sign the
        // listing has loaded.
        waitFor("listing loaded", () -> ((android.widget.ListView) draw.findViewById(R.id.listview)).getAdapter() != null);

        // Tapping the top picture opens the picture popup that pickPicture answers, which sets the
        // main picture.
        draw.findViewById(R.id.iv_top).performClick();
        pickPicture(draw);
        // The description dialog is reached as the latest dialog shown; its OK button saves the
        // typed text.
        draw.findViewById(R.id.rl_top).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_head_message)).setText("深秋山色，设色纸本");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_head_ok).performClick();
        // rl_add adds a detail row, and idle lets that row be laid out so its img view can be
        // found and tapped.
        draw.findViewById(R.id.rl_add).performClick();
        TestSupport.idle();
        draw.findViewById(R.id.img).performClick();
        pickPicture(draw);
        // The saved state is read back from the server. The text extraImage":[{ appears only when
        // that array holds at least one object, so an empty [] keeps the wait going.
        waitFor("detail saved", () -> pictures(seller, goodsId).contains("extraImage\":[{"));

        // A preview started from this screen must be flagged "add" and must show the description
        // typed into the dialog.
        draw.findViewById(R.id.look_button).performClick();
        Intent preview = started(draw, PreviewActivity.class);
        assertEquals("add", preview.getStringExtra("addoredit"));
        PreviewActivity shown = open(PreviewActivity.class, preview);
        waitForText(content(shown), "深秋山色，设色纸本");
    }

    @Test
    public void editingChecksThePricesAndSavesThem() throws Exception {
        TestSupport.Client seller = signIn("改价卖家");
        String goodsId = listing(seller, "春江图", "10");
        EditCollectionInfoActivity edit = open(EditCollectionInfoActivity.class, new Intent().putExtra("goodsId", goodsId));
        waitForText(content(edit), "春江图");
        // The loaded work class and subclass must read 国画 and 山水, taking the first text of each
        // view.
        assertEquals(Arrays.asList("国画", "山水"), Arrays.asList(texts(edit.findViewById(R.id.tv_wfClass)).get(0),
                texts(edit.findViewById(R.id.tv_wClass)).get(0)));
        ((EditText) edit.findViewById(R.id.et_presentprice)).setText("1200");
        // 1200 exceeds the original price 900 set by listing, so finishing is refused with the
        // toast asking for a present price below the original.
        edit.findViewById(R.id.tv_finish_draw).performClick();
        assertEquals("请您修改现价（现价小于原价）", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_presentprice)).setText("750");
        // 750 is below 900, so the screen moves on to the drawing step with the same goodsId.
        edit.findViewById(R.id.tv_finish_draw).performClick();
        assertEquals(goodsId, started(edit, EditCollectionDrawActivity.class).getStringExtra("goodsId"));
        // Reopening the editor proves 750 was stored on the server, not just kept in the field.
        EditCollectionInfoActivity again = open(EditCollectionInfoActivity.class, new Intent().putExtra("goodsId", goodsId));
        waitFor("the saved price", () -> "750".equals(((EditText) again.findViewById(R.id.et_presentprice)).getText().toString()));
    }

    // EditCollectionInfoActivity 181-182: a price of only "." made Float.parseFloat throw when the field lost focus
    @Test
    public void aPriceOfOnlyADotIsLeftWithoutACrashAndRefusedOnFinish() throws Exception {
        TestSupport.Client seller = signIn("点价卖家");
        String goodsId = listing(seller, "晚钟图", "10");
        EditCollectionInfoActivity edit = open(EditCollectionInfoActivity.class, new Intent().putExtra("goodsId", goodsId));
        waitForText(content(edit), "晚钟图");
        EditText present = edit.findViewById(R.id.et_presentprice);
        // Focus goes to the present price, which gets "." before focus moves to the original
        // price. Leaving the field runs the price check, and the screen must stay open.
        present.requestFocus();
        present.setText(".");
        edit.findViewById(R.id.et_originalprice).requestFocus();
        TestSupport.idle();
        assertFalse(edit.isFinishing());
        // On finish, "." is refused with the invalid-price toast instead of being parsed.
        edit.findViewById(R.id.tv_finish_draw).performClick();
        assertEquals("价格格式不合法！", ShadowToast.getTextOfLatestToast());
    }

    // EditCollectionInfoActivity 489-491: a listing left before its text step has no size, and arr[1] crashed the screen
    @Test
    public void editingAListingWithoutItsTextLoadsWithEmptySizes() throws Exception {
        // draft skips uploadText, so the goods have no goodsSize, and the length and width fields
        // must load empty.
        String goodsId = draft(signIn("无尺寸卖家"), "竹石图");
        EditCollectionInfoActivity edit = open(EditCollectionInfoActivity.class, new Intent().putExtra("goodsId", goodsId));
        waitForText(content(edit), "竹石图");
        assertEquals("", ((EditText) edit.findViewById(R.id.et_workslength)).getText().toString());
        assertEquals("", ((EditText) edit.findViewById(R.id.et_workswidth)).getText().toString());
    }

    @Test
    public void previewPublishesToTheShopAndAnOffShelfListingIsDeleted() throws Exception {
        TestSupport.Client seller = signIn("上架卖家");
        String goodsId = listing(seller, "夏荷图", "0");
        // The shop id comes from the seller's shop main data so the public shop page can be opened
        // for it.
        String shopId = seller.post("/tyjserver/seller/appQueryShopMain").getJSONObject("data").getString("shopId");
        PreviewActivity preview = open(PreviewActivity.class, new Intent().putExtra("goodsId", goodsId).putExtra("addoredit", "add"));
        waitForText(content(preview), "夏荷图");
        // Publishing goes through a confirmation dialog whose tv_save confirms, then lands on the
        // collection management screen.
        preview.findViewById(R.id.tv_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        started(preview, CollectionManagement.class);
        // The public shop page must list the published goods and show the 老带新活动享9折 promotion text.
        OtherStoreHomeActivity shop = open(OtherStoreHomeActivity.class, new Intent().putExtra("shopId", shopId));
        waitForText(content(shop), "夏荷图");
        waitForText(content(shop), "老带新活动享9折");

        String other = listing(seller, "冬雪图", "5");
        // Opened with addoredit "xia", the preview offers delete. Confirming must toast 删除成功！ and
        // leave the goods in state "-1", read from the date object of the state query.
        PreviewActivity offShelf = open(PreviewActivity.class, new Intent().putExtra("goodsId", other).putExtra("addoredit", "xia"));
        waitForText(content(offShelf), "冬雪图");
        offShelf.findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        waitFor("deleted", () -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-1", seller.post("/tyjserver/goods/findsGoodsState", "goodsId", other)
                .getJSONObject("date").getString("state"));
    }

    /** A listing without its text step has no scene: its preview's 详情 tab still lists the goods. */
    @Test
    public void previewShowsTheDetailTabOfAListingWithoutItsText() throws Exception {
        String goodsId = draft(signIn("无文卖家"), "松风图");
        PreviewActivity preview = open(PreviewActivity.class, new Intent().putExtra("goodsId", goodsId).putExtra("addoredit", "add"));
        click(content(preview), "详情");
        // The name is looked for inside the list view after the tab click, so it must come from
        // the detail tab's list.
        waitForText(preview.findViewById(R.id.listview), "松风图");
    }

    /** A listing made from a new work of the seller's shop, as the goods page sends it (name, prices 900/800, rate). */
    private static String listing(TestSupport.Client seller, String name, String rate) throws Exception {
        // For example, listing(seller, "秋山图", "10") yields goods with original price 900, present
        // price 800, size 60*40, scene 客厅*书房 and rate 10.
        String goodsId = draft(seller, name);
        seller.post("/tyjserver/goods/uploadText", "goodsId", goodsId, "orgPrice", "900", "newPrice", "800",
                "goodsSize", "60*40", "skill", "写意", "material", "纸本", "scene", "客厅*书房", "rate", rate);
        return goodsId;
    }

    /** A listing just made from a new work of the seller's shop, before its text step. */
    private static String draft(TestSupport.Client seller, String name) throws Exception {
        // A successful sellerSession is taken to mean the seller has a shop. Otherwise one is
        // made, named the phone followed by 的店.
        if (!"success".equals(seller.post("/tyjserver/seller/sellerSession").getString("state"))) {
            seller.post("/test/shop", "phone", seller.phone, "name", seller.phone + "的店");
        }
        // The test server creates a work and returns its id in data; addGoodsInfo turns that work
        // into goods and returns its goodsId.
        String work = seller.post("/test/work", "phone", seller.phone, "name", name).getString("data");
        return seller.post("/tyjserver/goods/addGoodsInfo", "worksId", work).getJSONObject("data").getString("goodsId");
    }

    /**
     * Returns the server's picture data for the goods as JSON text. Failures become an
     * AssertionError, so it can be called inside a waitFor check.
     */
    private static String pictures(TestSupport.Client seller, String goodsId) {
        try {
            return seller.post("/tyjserver/goods/editorImage", "goodsId", goodsId).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The device's answers: the picked picture from the album, then the cropped picture. */
    private static void pickPicture(Activity screen) throws Exception {
        // The popup entry 从相册选择 starts the album pick for a result, so the next started-for-result
        // Intent is that pick.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册选择");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The crop is asked for only after the album answer, so the crop Intent must be read after
        // this result is delivered.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen reads the cropped picture from the path given in EXTRA_OUTPUT. An 80 by 80
        // JPEG at quality 90 is therefore written there before the crop result is sent.
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // idle lets the work queued by the crop result run before the caller continues.
        TestSupport.idle();
    }

    /**
     * Returns the activity's root content view, so texts and clicks can search the whole screen.
     */
    private static View content(Activity screen) {
        return screen.findViewById(android.R.id.content);
    }
}
