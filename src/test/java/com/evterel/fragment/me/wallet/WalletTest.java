/*
 * Tests the wallet area: the balance and points shown from the me hub, binding and unbinding an
 * Alipay account, and the checks before a withdrawal. It also covers a withdrawal with the pay
 * password and its receipt, and the daily points sign-in. The lottery wheel is tested too, with
 * its page reporting back through a JavaScript bridge. Balance, real name, Alipay account and pay
 * password are set on the server through credit and setUser, so each test starts from the case it
 * needs. The static helpers here are also used by WalletPayPasswordTest.
 */
package com.evterel.fragment.me.wallet;

import static com.evterel.TestSupport.PASSWORD;
import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.idle;
import static com.evterel.TestSupport.credit;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.setUser;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.smsCode;
import static com.evterel.TestSupport.texts;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.MeActivity;
import com.evterel.fragment.me.wallet.mytianbao.MyTianBaoActivity;
import com.example.tyjcustom.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet overview, the Alipay account, the change balance and withdrawing it, points. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** Types into a 6-digit pay-password box (its input field lies over the cells). */
    /** From now on, the addresses of the app's calls to the server, as they are sent (a password kept out of them). */
    static List<String> recordAddresses() {
        // A CopyOnWriteArrayList is used because the interceptor adds from the HTTP client's
        // threads while the test thread reads the list.
        List<String> addresses = new CopyOnWriteArrayList<>();
        // The shared OkHttpUtils client is swapped for a copy with one more interceptor;
        // newBuilder keeps earlier interceptors, so each call to this method stacks another
        // recorder on top.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            // Only the URL is stored, and the request is then sent on unchanged.
            addresses.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        return addresses;
    }

    /**
     * Depends on the box's layout: its second child is cast to EditText, so a different child
     * order fails with a ClassCastException.
     */
    public static void typePwd(View payPwdEditText, String pwd) {
        ((EditText) ((ViewGroup) payPwdEditText).getChildAt(1)).setText(pwd);
    }

    /** A new user signed in through LoginActivity; the home screen the login opens is not part of these jobs. */
    public static Client user(String nickName) throws Exception {
        Client c = signIn(nickName);
        // Draining the application's started activities leaves nextStarted with only the screens
        // under test.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the screens started so far
        }
        return c;
    }

    /** The SMS code the server has just sent to the user's phone (printed on its console). */
    public static String sentCode(Client c) {
        String[] code = new String[1];
        waitFor("SMS code sent", () -> {
            try {
                // The code is stored and tested in one expression, and polling goes on until the
                // server's answer is six digits.
                return (code[0] = smsCode(c.phone)).matches("\\d{6}");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return code[0];
    }

    public static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null instead of failing when no popup has been shown yet.
        return p == null ? null : p.getContentView();
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void meHubOpensTheWalletShowingBalanceAndPoints() throws Exception {
        Client c = user("钱包甲");
        // The 88.5 credited is expected on the wallet screen with two decimals, as 88.50.
        credit(c, 88.5);
        MeActivity me = open(MeActivity.class, new Intent());
        me.findViewById(R.id.user_account).performClick();
        Intent wallet = nextStarted(me);
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        WalletActivity w = open(WalletActivity.class, wallet);
        waitForText(w.findViewById(R.id.tv_total), "88.50");
        // A new user has no points, so the points text is expected to contain 0.
        assertTrue(texts(w.findViewById(R.id.tv_tianbao)).contains("0"));
    }

    @Test
    public void bindAnAlipayAccountThenUnbindIt() throws Exception {
        user("钱包乙");
        BindAliActivity ali = open(BindAliActivity.class, new Intent());
        // The account row is filled from the server, hence the wait.
        waitForText(ali.findViewById(R.id.tv_aliaccount), "未绑定");
        ali.findViewById(R.id.rl_bindaccount).performClick();
        Intent next = nextStarted(ali);
        assertEquals(BindAccountActivity.class.getName(), next.getComponent().getClassName());
        BindAccountActivity bind = open(BindAccountActivity.class, next);
        ((EditText) bind.findViewById(R.id.et_account)).setText("yi@alipay.test");
        ((EditText) bind.findViewById(R.id.et_name)).setText("王乙");
        // The click helper finds 确定 within the content view; the bind screen finishes once the
        // server has stored the account.
        click(bind.findViewById(android.R.id.content), "确定");
        waitFor("bound", bind::isFinishing);

        ali = open(BindAliActivity.class, new Intent());
        waitForText(ali.findViewById(R.id.tv_aliaccount), "yi@alipay.test");
        ali.findViewById(R.id.rl_bindaccount).performClick();
        // Tapping the bound row again asks in a popup to unbind; tv_ok confirms, and the row goes
        // back to 未绑定.
        popup().findViewById(R.id.tv_ok).performClick();
        waitForText(ali.findViewById(R.id.tv_aliaccount), "未绑定");
    }

    @Test
    public void theChangeScreenLetsAVerifiedUserWithEnoughMoneyOnToWithdraw() throws Exception {
        Client c = user("钱包丙");
        MyMoneyActivity money = open(MyMoneyActivity.class, new Intent());
        waitForText(money.findViewById(R.id.tv_available), "0.00");
        click(money.findViewById(R.id.tv_tixian), "提现");
        // With zero available, the withdraw button refuses at once with a toast.
        assertEquals("您没有可用于提现的余额", ShadowToast.getTextOfLatestToast());

        credit(c, 1200);
        money = open(MyMoneyActivity.class, new Intent());
        waitForText(money.findViewById(R.id.tv_available), "1200.00");
        click(money.findViewById(R.id.tv_tixian), "提现");
        // With money but no real name, the button asks for verification in a popup.
        waitFor("real-name prompt", () -> texts(popup()).contains("您还没有进行实名认证，是否立即认证"));

        setUser(c, "realname", "张丙", "idCard", "11010519491231002X", "aliAccount", "bing@alipay.test",
                "walletPayPwd", "147258");
        // With real name, ID, Alipay account and pay password set, a new screen lets the button
        // start the withdraw screen.
        money = open(MyMoneyActivity.class, new Intent());
        waitForText(money.findViewById(R.id.tv_total), "1200.00");
        click(money.findViewById(R.id.tv_tixian), "提现");
        assertEquals(WithdrawActivity.class.getName(), nextStarted(money).getComponent().getClassName());
    }

    @Test
    public void withdrawWithThePayPasswordShowsTheReceipt() throws Exception {
        Client c = user("钱包丁");
        credit(c, 1500);
        setUser(c, "aliAccount", "ding@alipay.test", "walletPayPwd", "147258");
        WithdrawActivity w = open(WithdrawActivity.class, new Intent());
        waitForText(w.findViewById(R.id.tv_yue), "1500.00");
        EditText amount = w.findViewById(R.id.tv_8);
        // An amount above the 1500 balance shows the over-balance notice and disables the withdraw
        // button.
        amount.setText("2000");
        assertEquals(View.VISIBLE, w.findViewById(R.id.ll_chaochuyue).getVisibility());
        assertFalse(w.findViewById(R.id.tv_tixian).isEnabled());

        amount.setText("1000");
        assertTrue(w.findViewById(R.id.tv_tixian).isEnabled());
        w.findViewById(R.id.tv_tixian).performClick();
        // The pay-password box sits in a dialog shown after the click; the wait checks that the
        // dialog is showing and holds the box.
        waitFor("pay password box", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ppet_pwd) != null);
        View box = ShadowDialog.getLatestDialog().findViewById(R.id.ppet_pwd);
        typePwd(box, "999999");
        // A wrong password is rejected by the server, and the same box is then reused for the
        // right one.
        waitForToast("密码错误,请重新输入！");
        // Recording starts after the wrong entry, so the list shows the calls made for the right
        // one.
        List<String> addresses = recordAddresses();
        typePwd(box, "147258");
        Intent receipt = nextStarted(w);
        // The password goes to checkAcctPwd before the receipt screen is started.
        assertTrue(addresses.toString(), addresses.stream().anyMatch(a -> a.endsWith("/account/checkAcctPwd")));
        assertEquals(WithdrawalsDetails.class.getName(), receipt.getComponent().getClassName());

        WithdrawalsDetails d = open(WithdrawalsDetails.class, receipt);
        waitForText(d.findViewById(R.id.money), "¥ 1000.00");
        assertEquals("ding@alipay.test", texts(d.findViewById(R.id.name)).get(0));
        // The receipt shows the 1000.00 withdrawn, the Alipay account and a fee of 12.00.
        assertEquals("¥ 12.00", texts(d.findViewById(R.id.hand)).get(0));
        d.findViewById(R.id.apply_button).performClick();
        assertEquals(WalletActivity.class.getName(), nextStarted(d).getComponent().getClassName());
        MyMoneyActivity money = open(MyMoneyActivity.class, new Intent());
        // The change balance drops by exactly the amount withdrawn, 1500 - 1000 = 500.00, with the
        // fee not taken from it on top.
        waitForText(money.findViewById(R.id.tv_total), "500.00");
    }

    @Test
    public void pointsSignInAndTheServersLotteryDraw() throws Exception {
        Client c = user("添宝甲");
        WalletActivity w = open(WalletActivity.class, new Intent());
        w.findViewById(R.id.rl_tianbao).performClick();
        Intent next = nextStarted(w);
        assertEquals(MyTianBaoActivity.class.getName(), next.getComponent().getClassName());
        MyTianBaoActivity points = open(MyTianBaoActivity.class, next);
        TextView sign = points.findViewById(R.id.tv_sginBtn);
        waitForText(sign, "签到领添宝");
        // settle lets the other loads finish, so the points text is final and not just the sign
        // button.
        TestSupport.settle();
        assertEquals("0", texts(points.findViewById(R.id.tv_tianbao)).get(0));
        sign.performClick();
        // After signing, the button shows the day count and the points rise from 0 to 1.
        waitForText(sign, "已签到1天");
        TestSupport.settle();
        assertEquals("1", texts(points.findViewById(R.id.tv_tianbao)).get(0));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你已经连续签到1天"));

        // the wheel page (the server's) draws with the phone and password the screen hands it, and reports the prize
        WebView wheel = points.findViewById(R.id.myWebView);
        // The web view loads the wheel page from the server.
        assertTrue(shadowOf(wheel).getLastLoadedUrl().endsWith("/tyjserver/active/wheel.jsp"));
        // A separate Client for the same phone calls luckDraw with the phone and password, and the
        // data string it returns is the prize text.
        String prize = new Client(c.phone).post("/tyjserver/active/luckDraw", "phone", c.phone, "password",
                PASSWORD).getString("data");
        // The screen's bridge object is fetched by its JavaScript name, and its report method is
        // called by reflection with the prize text.
        Object bridge = shadowOf(wheel).getJavascriptInterface("AndroidWebView");
        Method report = bridge.getClass().getMethod("showInfoFromJsStr", String.class);
        report.setAccessible(true);
        report.invoke(bridge, prize);
        // idle runs queued main-thread work, so the prize dialog is shown before it is read.
        idle();
        // The 谢谢参与 result has its dialog text left unchecked; every other prize must appear in
        // tv_str.
        if (!prize.equals("谢谢参与")) {
            assertEquals(prize, texts(ShadowDialog.getLatestDialog().findViewById(R.id.tv_str)).get(0));
        }
        // Points prizes end in 添宝 with the amount before it, so "5添宝" gives 5; any other prize
        // adds nothing.
        int won = prize.endsWith("添宝") ? Integer.parseInt(prize.substring(0, prize.indexOf('添'))) : 0;
        points = open(MyTianBaoActivity.class, next);
        // A reopened screen shows the sign-in point plus any won, for example 1 + 5 = 6.
        waitForText(points.findViewById(R.id.tv_tianbao), String.valueOf(1 + won));
    }
}
