/*
 * Each test opens an app screen, takes the next Intent it started, and checks that it targets one
 * of the app's wxapi activities. It then opens that activity with the Intent and checks the toast
 * and what the activity did. Sign-in, sharing and payment each take this path once.
 */
package com.example.tyjcustom.wxapi;

import static com.evterel.TestSupport.device;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.evterel.TestSupport;
import com.evterel.activity.LoginActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat sign-in, sharing and pay, through the WeChat stand-in (an installed WeChat that answers: sign-in declined,
 * share sent, payment cancelled) and back into the app's wxapi screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {

    @Test
    public void aDeclinedWeChatSignInLeavesTheUserSignedOut() {
        device();
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.wx_login).performClick();
        // `nextStarted` returns the Intent that followed the click, which comes back addressed to
        // WXEntryActivity.
        Intent answer = nextStarted(login);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Handling the declined answer shows a toast, finishes the entry screen, and stores
        // login_state in the "data" preferences as the string "false".
        WXEntryActivity entry = open(WXEntryActivity.class, answer);
        assertEquals("已拒绝授权", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertEquals("false", RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("login_state", null));
    }

    @Test
    public void aSharedArticleComesBackSent() throws Exception {
        TestSupport.signIn("分享人");
        // The share Intent goes straight to WXEntryActivity. The link is built from the tyj.server
        // system property, and the icon is a server-relative path.
        Intent share = new Intent().setClass(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("shareType", "tlrShare").putExtra("contentStr", System.getProperty("tyj.server") + "/news?id=1001")
                .putExtra("nickName", "春季书画联展开幕").putExtra("content", "三十位书画家的近作同场展出。")
                .putExtra("iconUrl", "/tyjserver/img/news1001.png")
                .putExtra("shareToWhere", WXEntryActivity.SHARE_TO_FRIENDS);
        WXEntryActivity sharing = open(WXEntryActivity.class, share);
        // The sharing screen starts the request itself. The answer comes back as another Intent to
        // WXEntryActivity.
        Intent answer = nextStarted(sharing);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        open(WXEntryActivity.class, answer);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeChatPaymentComesBackCancelledNeverPaid() throws Exception {
        TestSupport.signIn("付款人");
        // The payment screen needs an order id and a total, and starts the request as soon as it
        // opens.
        PayActivity pay = open(PayActivity.class, new Intent().putExtra("orderId", "R1001").putExtra("totalPrice", "50"));
        Intent answer = nextStarted(pay);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXPayEntryActivity result = open(WXPayEntryActivity.class, answer);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        // After a cancelled payment the result screen finishes without starting any other screen.
        assertNull(org.robolectric.Shadows.shadowOf(result).getNextStartedActivity());
    }
}
