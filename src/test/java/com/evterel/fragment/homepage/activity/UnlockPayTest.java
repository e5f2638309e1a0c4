package com.evterel.fragment.homepage.activity;

import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.setUser;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evterel.TestSupport;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.me.data.activity.RealNameActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.MallZfbPayActivity;
import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/**
 * Unlocking a tagged artwork's information: the unlock order paid from the wallet with its pay
 * password (a wrong one refused), or through WeChat, whose stand-in never pays, or a paid Alipay payment; the
 * artwork's certificate; the after-payment router and the failure page.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockPayTest {

    /** 秋山图's tag, as the tag screens pass it on (its 32 hex digits read as the decimal works id). */
    static final String WORKS_ID = "00100200010000000100001000010000000101";

    /** The pay screen as the tag-record screen opens it for a user who hasn't paid. */
    static ITPay payScreen(TestSupport.Client user) {
        ITPay pay = open(ITPay.class, new Intent().putExtra("ShowTypeS", "0").putExtra("signal", "1")
                .putExtra("loginid10", user.userId).putExtra("worksid", WORKS_ID));
        waitForText(pay.getWindow().getDecorView(), "¥8.0");
        TestSupport.settle();
        return pay;
    }

    @Test
    public void payTheUnlockFromTheWalletThenSeeTheCertificate() throws Exception {
        TestSupport.Client user = signIn("认证访客");
        setUser(user, "walletPayPwd", "123456", "points", "20");
        ITPay pay = payScreen(user);
        pay.findViewById(R.id.btn_pay).performClick();
        Intent toPassword = nextStarted(pay);
        assertEquals(ITPayingLoad.class.getName(), toPassword.getComponent().getClassName());

        ITPayingLoad password = open(ITPayingLoad.class, toPassword);
        EditText digits = password.findViewById(R.id.et_password);
        digits.setText("111111");
        waitFor("the wrong password refused", () -> "密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        // forgot the password: without a real name, first the real-name screen
        password.findViewById(R.id.tv_forgetpassword).performClick();
        waitFor("the real-name question", () -> popup() != null && popup().isShowing()
                && texts(popup().getContentView()).contains("您还没有进行实名认证，是否先进行实名认证"));
        popup().getContentView().findViewById(R.id.tv_ok).performClick();
        assertEquals(RealNameActivity.class.getName(), nextStarted(password).getComponent().getClassName());
        digits.setText("123456");
        Intent certificate = nextStarted(password);
        assertEquals(WorksShowActivity.class.getName(), certificate.getComponent().getClassName());
        assertTrue(user.post("/tyjserver/account/queryAcctInfo").toString().contains("\"tianbao\":\"12\""));

        WorksShowActivity show = open(WorksShowActivity.class, certificate);
        waitForText(show.getWindow().getDecorView(), "林墨");
        assertEquals("秋山图", ((TextView) show.findViewById(R.id.tv_worksname)).getText().toString());
        assertEquals("68cm×45cm", ((TextView) show.findViewById(R.id.tv_wokssize)).getText().toString());
        assertEquals("2016", ((TextView) show.findViewById(R.id.tv_worksyear)).getText().toString());
        assertTrue(texts(show).contains("国画/山水"));
        show.findViewById(R.id.relativeLayout1).performClick();
        Intent author = nextStarted(show);
        assertEquals(PersonActivity.class.getName(), author.getComponent().getClassName());
    }

    /** What Alipay answers once the user has paid (the stand-in never does; set here for this test alone). */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    /**
     * Paid through Alipay, the after-payment router goes on to the certificate; a payment the tag screens did
     * not start (no signal "1") ends on the failure page.
     */
    @Test
    @Config(shadows = PaidAlipay.class)
    public void aPaidAlipayPaymentGoesThroughTheRouterToTheCertificate() throws Exception {
        TestSupport.Client user = signIn("认证访客丙");
        ITPay pay = payScreen(user);
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor("the pay choices", () -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.rl_zhifubao).performClick();
        Intent alipay = nextStarted(pay);
        assertEquals(MallZfbPayActivity.class.getName(), alipay.getComponent().getClassName());
        // what Alipay's notice of the payment tells the server
        user.post("/test/mark", "phone", user.phone, "kind", "payWrtInfo", "targetId", WORKS_ID);
        Intent router = nextStarted(open(MallZfbPayActivity.class, alipay));
        assertEquals(IdentifyPaySuccess.class.getName(), router.getComponent().getClassName());
        assertEquals(WorksShowActivity.class.getName(),
                nextStarted(open(IdentifyPaySuccess.class, router)).getComponent().getClassName());

        RuntimeEnvironment.getApplication().getSharedPreferences("isSignal", 0).edit().putString("signal", "0").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("worksId", 0).edit().putString("worksId", WORKS_ID).commit();
        Intent failed = nextStarted(open(IdentifyPaySuccess.class, new Intent()));
        assertEquals(WorksFalse.class.getName(), failed.getComponent().getClassName());
        assertTrue(texts(open(WorksFalse.class, failed)).contains("支付未完成，无法查看作品信息"));
    }

    @Test
    public void withoutEnoughInTheWalletWeChatIsOfferedAndNeverPays() throws Exception {
        TestSupport.Client user = signIn("认证访客乙");
        ITPay pay = payScreen(user);
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor("the pay choices", () -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.rl_weixin).performClick();
        Intent answer = nextStarted(pay);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        open(WXPayEntryActivity.class, answer);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        // the artwork stays locked
        assertTrue(user.post("/tyjserver/wrt/getWrtInfo", "worksId", WORKS_ID).toString().contains("\"isPay\":\"false\""));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
