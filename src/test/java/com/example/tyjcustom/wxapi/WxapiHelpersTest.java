/*
 * Checks two wxapi helpers: Gson mapping of the thumbnail answer onto GetIconBean, and
 * Util.bmpToByteArray turning a Bitmap into PNG bytes.
 */
package com.example.tyjcustom.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap compression produce real image bytes, which the PNG signature
 * check below needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WxapiHelpersTest {

    @Test
    public void shareThumbnailAnswerGivesTheNewImageUrl() {
        // The bean's `state` and `data.newImgUrl` fields must match the JSON keys for Gson to fill
        // them.
        GetIconBean bean = new Gson().fromJson(
                "{\"state\":\"success\",\"data\":{\"newImgUrl\":\"http://h/thumb.jpg\"}}", GetIconBean.class);
        assertEquals("success", bean.state);
        assertEquals("http://h/thumb.jpg", bean.data.newImgUrl);
    }

    @Test
    public void bitmapBecomesPngBytesAndIsRecycledOnRequest() {
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        byte[] png = Util.bmpToByteArray(bmp, false);
        // PNG data starts with 0x89 followed by "PNG".
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertTrue(!bmp.isRecycled());
        // Passing true recycles the bitmap after encoding. With false it stays usable.
        Util.bmpToByteArray(bmp, true);
        assertTrue(bmp.isRecycled());
    }
}
