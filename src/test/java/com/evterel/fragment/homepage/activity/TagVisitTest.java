/*
 * Drives the NFC screens against a simulated ISO 15693 tag whose transceive answers come from the
 * static MEMORY array. The screens' writes land in that array, so tests can assert on it
 * afterwards. Each test enables the adapter with nfc, resets the tag with newTag and hands
 * tagHeldToThePhone to each screen through newIntent after setup, in that order; the @After method
 * removes the NFC hardware again. The covered paths are an intact tag to ITWriteRecordActivity and
 * then ITPay or StoreGoodsShowN, a tag with a stale checksum to ITRecordResume and
 * WorksShowActivity, signing through Signatureone and Signaturesix, and the NFC-off dialog.
 */
package com.evterel.fragment.homepage.activity;

import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.setUser;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evterel.TestSupport;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.homepage.utils.CodeAndCMD;
import com.evterel.fragment.shoppingmall.activity.sell.StoreGoodsShowN;
import com.example.tyjcustom.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Identifying an artwork by its NFC tag: from the home tile, the tag read, the visit written on it and
 * recorded, then on to the artwork (here: its paid unlock); signing a work by its tag. The tag is an ISO 15693 (NFC-V) tag that answers the
 * reader's commands as a real one would; NFC off shows the code's dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagVisitTest.TagOnTheReader.class)
public class TagVisitTest {

    /** 秋山图's tag: its UID and its 48 blocks (works id, records, checksum of the persistent data and records). */
    static final byte[] UID = CodeAndCMD.hexStringToBytes("e0040150a1b2c301");
    /**
     * The 192 bytes are 48 blocks of 4 bytes, shared between the shadow and the tests. The array
     * keeps its contents across tests until newTag refills it.
     */
    static final byte[] MEMORY = new byte[192];

    /**
     * Installed for every test by the class's Config, so any NfcV the screens open talks to
     * MEMORY.
     */
    @Implements(NfcV.class)
    public static class TagOnTheReader extends ShadowBasicTagTechnology {
        /** Read multiple blocks (0x23), write multiple blocks (0x24), block security status (0x2C). */
        @Implementation
        protected byte[] transceive(byte[] command) {
            // Byte 1 is the opcode, byte 10 the first block and byte 11 the block count minus one.
            // For example, a read with 0 and 47 there covers blocks 0 to 47.
            int op = command[1] & 0xFF, first = command[10] & 0xFF, count = (command[11] & 0xFF) + 1;
            // Every answer starts with a zero flag byte. A write returns only that byte, a read
            // adds 4 bytes per block, and a security-status query adds 1 byte per block, left
            // zero.
            byte[] answer = new byte[op == 0x24 ? 1 : 1 + count * (op == 0x23 ? 4 : 1)];
            if (op == 0x23) {
                // Block n sits at byte n×4, copied in after the flag byte.
                System.arraycopy(MEMORY, first * 4, answer, 1, count * 4);
            } else if (op == 0x24) {
                // Write data starts at byte 12, after the UID and the two block bytes, the layout
                // CodeAndCMD.command produces.
                System.arraycopy(command, 12, MEMORY, first * 4, count * 4);
            }
            return answer;
        }
    }

    @After
    public void takeAwayTheReader() {
        // Without this, a later test would still find NFC hardware present from an earlier nfc
        // call.
        ShadowNfcAdapter.setNfcHardwareExists(false);
    }

    /**
     * The hardware flag and the system feature are both set before the lookup so that
     * getDefaultAdapter finds an adapter, and setEnabled then decides whether the screens see NFC
     * on or off.
     */
    private static NfcAdapter nfc(boolean on) {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    /** The tag as it leaves the maker: the works id, no visits, and the checksum. */
    private static void newTag() {
        // The works id fills bytes 0 to 15 and the visit records stay zero. The checksum at bytes
        // 176 to 191 is the MD5 of bytes 56 to 175, the persistent part and the seven records, so
        // recordsIntact accepts the fresh tag.
        Arrays.fill(MEMORY, (byte) 0);
        System.arraycopy(CodeAndCMD.hexStringToBytes("01020001000001000100010000000065"), 0, MEMORY, 0, 16);
        String md5 = CodeAndCMD.md5Hex(CodeAndCMD.bytesToHexString(Arrays.copyOfRange(MEMORY, 56, 176)));
        System.arraycopy(CodeAndCMD.hexStringToBytes(md5), 0, MEMORY, 176, 16);
    }

    /** The intent the system delivers when the tag is held to the phone. */
    private static Intent tagHeldToThePhone() {
        // NfcV reads respflags and dsfid from the tag's technology extras. The mock tag pairs one
        // technology entry with this bundle and carries the same UID each time the tag is held up.
        Bundle v = new Bundle();
        v.putByte("respflags", (byte) 0);
        v.putByte("dsfid", (byte) 0);
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, UID),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[] {5}),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[] {v}),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        // Delivered through newIntent to a screen already in front, as the system does when a tag
        // is discovered.
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    private static MainActivity homeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home screen's asynchronous loading finish, so the tile grid has children to
        // click.
        TestSupport.settle();
        return main;
    }

    private static void tapTile(MainActivity main, int tile) {
        GridView tiles = main.findViewById(R.id.gv_home);
        // Item clicks need the child view at that position; tile 0 leads to identifying and tile 1
        // to signing.
        tiles.performItemClick(tiles.getChildAt(tile), tile, 0);
    }

    @Test
    public void identifyATagRecordTheVisitAndGoOnToTheArtwork() throws Exception {
        TestSupport.Client visitor = signIn("刷标签的人");
        setUser(visitor, "walletPayPwd", "123456");
        nfc(true);
        newTag();
        MainActivity main = homeTab();
        tapTile(main, 0);
        Intent identify = nextStarted(main);
        assertEquals(TagIdentifyActivity.class.getName(), identify.getComponent().getClassName());

        // The tag arrives after setup, as it would while the screen waits in front.
        ActivityController<TagIdentifyActivity> reader = Robolectric.buildActivity(TagIdentifyActivity.class, identify).setup();
        reader.newIntent(tagHeldToThePhone());
        // An intact checksum sends the visitor to record a visit; the half-written test below
        // shows a stale one going to ITRecordResume instead.
        Intent record = nextStarted(reader.get());
        assertEquals(ITWriteRecordActivity.class.getName(), record.getComponent().getClassName());

        ActivityController<ITWriteRecordActivity> writer = Robolectric.buildActivity(ITWriteRecordActivity.class, record).setup();
        // Lets the writer finish loading before the second tag read triggers the write.
        TestSupport.settle();
        writer.newIntent(tagHeldToThePhone());
        Intent next = nextStarted(writer.get());
        // a visitor who hasn't paid goes on to unlock the artwork's information
        assertEquals(ITPay.class.getName(), next.getComponent().getClassName());
        assertEquals(UnlockPayTest.WORKS_ID, next.getStringExtra("worksid"));
        // the visit is on the tag (its checksum still right) and counted by the server
        String data = CodeAndCMD.bytesToHexString(MEMORY);
        assertTrue(TagIdentifyActivity.recordsIntact(data));
        // Hex digits 128 to 143 are bytes 64 to 71, the first half of slot 0. On a tag with no
        // visits, that half must now hold eight zero digits followed by the currentDate the writer
        // was given.
        assertEquals("00000000" + record.getStringExtra("currentDate"), data.substring(128, 144));
        // The server's visit count is looked up by the same UID hex the mock tag carries.
        assertTrue(Integer.parseInt(visitor.post("/tyjserver/wrt/getAccessCount", "UIDFlag", "e0040150a1b2c301")
                .getJSONObject("data").getString("count")) > 0);
    }

    /** A tag left half written: its records come back from the server and are written whole; a paid visitor sees the work. */
    @Test
    public void aHalfWrittenTagIsRewrittenAndAPaidVisitorSeesTheWork() throws Exception {
        TestSupport.Client visitor = signIn("付过费的访客");
        setUser(visitor, "walletPayPwd", "123456", "points", "10");
        // The unlock order is created and paid with the pay password, so the server has the work
        // as paid before the tag is read.
        String order = visitor.post("/tyjserver/order/appCreateAuthOrder", "totalPrice", "8.0", "worksId", UnlockPayTest.WORKS_ID)
                .getJSONObject("data").getString("authId");
        visitor.post("/tyjserver/order/orderAuthPay", "password", "123456", "orderId", order, "type", "1", "money", "0", "tianbao", "8");
        nfc(true);
        newTag();
        // Byte 70 lies inside the first record (bytes 64 to 79), so the stored checksum no longer
        // matches and recordsIntact fails.
        MEMORY[70] = 1; // a record changed, its checksum not yet written
        ActivityController<TagIdentifyActivity> reader = Robolectric.buildActivity(TagIdentifyActivity.class).setup();
        reader.newIntent(tagHeldToThePhone());
        Intent resume = nextStarted(reader.get());
        assertEquals(ITRecordResume.class.getName(), resume.getComponent().getClassName());

        ActivityController<ITRecordResume> writer = Robolectric.buildActivity(ITRecordResume.class, resume).setup();
        TestSupport.settle();
        writer.newIntent(tagHeldToThePhone());
        Intent show = nextStarted(writer.get());
        assertEquals(WorksShowActivity.class.getName(), show.getComponent().getClassName());
        // After the resume screen rewrites the records, the checksum must agree with them again.
        assertTrue(TagIdentifyActivity.recordsIntact(CodeAndCMD.bytesToHexString(MEMORY)));
        WorksShowActivity work = Robolectric.buildActivity(WorksShowActivity.class, show).setup().get();
        assertTrue(texts(work).contains("秋山图"));
    }

    /** From the shop's collection management: the artist, a seller, reads the tag to list the work in the shop. */
    @Test
    public void aSellingArtistReadsTheTagToListTheWork() throws Exception {
        // A fixed phone number with the shared test password; creating goods for it in the next
        // steps makes this account a seller.
        TestSupport.Client artist = new TestSupport.Client("13800000101");
        setUser(artist, "password", TestSupport.PASSWORD);
        signIn(artist);
        artist.post("/test/goods", "phone", artist.phone, "name", "小品", "price", "100");
        nfc(true);
        newTag();
        // ShowTypeS of "1" sends the flow after the record write to the shop listing rather than
        // to payment.
        ActivityController<TagIdentifyActivity> reader = Robolectric.buildActivity(TagIdentifyActivity.class,
                new Intent().putExtra("ShowTypeS", "1")).setup();
        reader.newIntent(tagHeldToThePhone());
        ActivityController<ITWriteRecordActivity> writer = Robolectric.buildActivity(ITWriteRecordActivity.class,
                nextStarted(reader.get())).setup();
        TestSupport.settle();
        writer.newIntent(tagHeldToThePhone());
        Intent listing = nextStarted(writer.get());
        assertEquals(StoreGoodsShowN.class.getName(), listing.getComponent().getClassName());
        assertEquals(UnlockPayTest.WORKS_ID, listing.getStringExtra("worksid"));
        StoreGoodsShowN goods = Robolectric.buildActivity(StoreGoodsShowN.class, listing).setup().get();
        // Waits for the work's class to arrive from the server before the form is filled.
        TestSupport.waitForText(goods.findViewById(R.id.tv_wClass), "山水");
        assertEquals("国画", ((TextView) goods.findViewById(R.id.tv_wfClass)).getText().toString());
        int[] fields = {R.id.et_originalprice, R.id.et_presentprice, R.id.et_workslength, R.id.et_workswidth};
        String[] values = {"900", "800", "68", "45"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) goods.findViewById(fields[i])).setText(values[i]);
        }
        TestSupport.click(goods.findViewById(R.id.mGridView), "客厅");
        goods.findViewById(R.id.tv_next).performClick();
        // Prices, size and a room are filled but no technique is chosen, so Next must refuse with
        // this toast.
        assertEquals("请选择技法", ShadowToast.getTextOfLatestToast());
    }

    /** The artist signs the work by its tag, then shares it to the art circle; someone else may not sign it. */
    @Test
    public void theArtistSignsTheWorkAndSharesItToTheArtCircle() throws Exception {
        TestSupport.Client artist = new TestSupport.Client("13800000101");
        setUser(artist, "password", TestSupport.PASSWORD);
        signIn(artist);
        nfc(true);
        newTag();
        MainActivity main = homeTab();
        // A single tag read on the signing screen goes straight to the last step, carrying the
        // works id as "worksId".
        tapTile(main, 1);
        Intent first = nextStarted(main);
        assertEquals(Signatureone.class.getName(), first.getComponent().getClassName());
        ActivityController<Signatureone> reader = Robolectric.buildActivity(Signatureone.class, first).setup();
        reader.newIntent(tagHeldToThePhone());
        Intent last = nextStarted(reader.get());
        assertEquals(Signaturesix.class.getName(), last.getComponent().getClassName());
        assertEquals(UnlockPayTest.WORKS_ID, last.getStringExtra("worksId"));

        Signaturesix done = Robolectric.buildActivity(Signaturesix.class, last).setup().get();
        done.findViewById(R.id.btn_finish).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(done).getComponent().getClassName());
        assertTrue(artist.post("/tyjserver/artc/blog", "page", "1", "pageSize", "10").toString().contains("我签名认证了作品《秋山图》"));

        // Reopening the same final step as a different user must end in the refusal dialog;
        // waitFor covers the delay while the server answers.
        signIn("别人");
        Signaturesix other = Robolectric.buildActivity(Signaturesix.class, last).setup().get();
        other.findViewById(R.id.btn_finish).performClick();
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你没有签章权限！infocode：048"));
    }

    @Test
    public void withNfcOffTheTileAsksToTurnItOn() throws Exception {
        signIn("没开NFC的人");
        // The hardware is present but switched off.
        nfc(false);
        MainActivity main = homeTab();
        tapTile(main, 0);
        // The tile shows a dialog instead of starting the identify screen, and its positive button
        // opens the system NFC settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_NFC_SETTINGS, settings.getAction());
    }
}
