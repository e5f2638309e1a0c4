/*
 * Tests the invite-reward screen end to end, with one user registering normally and a second
 * registering through the first's invite link. The second user then signs into the app, reads its
 * own invite code, and registers a third user with it who buys an item. The screen is expected to
 * copy the invite link, show the buyer and the rebate amount, and have its bound-friends screen
 * list both the inviter and the invitee. The helpers call the server's HTTP endpoints through
 * Client, so this state is built without the UI.
 */
package com.evterel.fragment.me.oldnew;

import static com.evterel.TestSupport.PASSWORD;
import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.credit;
import static com.evterel.TestSupport.setUser;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.oldnew.activity.BoundFriendActivity;
import com.evterel.fragment.me.oldnew.activity.OldNewActivity;
import com.example.tyjcustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

/** Invite rewards (me hub → 一荐千金): my invite code, rebates, the link; 查看: my inviter and the friends I bound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OldNewActivityTest {

    /** A new user registered through an invite link's page with the inviter's invite code. */
    private static Client registerInvitedBy(String inviteCode, String nickName) throws Exception {
        // A random eight-digit suffix, zero padded by %08d, gives a fresh 11-digit phone each run;
        // for example 4821 becomes 13500004821.
        Client c = new Client("135" + String.format("%08d", new Random().nextInt(100000000)));
        // The verification code is read from the sendVerify response's data, so registration needs
        // no SMS.
        String code = c.post("/tyjserver/appUser/sendVerify", "phone", c.phone).getJSONObject("data").getString("code");
        // Registering through the invite page's endpoint with inviteId binds the new user to the
        // inviter; the returned userId is stored on the client.
        c.userId = c.post("/tyjserver/active/invite_frends.jsp", "inviteId", inviteCode, "phone", c.phone, "code", code,
                "password", PASSWORD, "nickName", nickName).getJSONObject("data").getString("userId");
        return c;
    }

    /** The user buys a seller's goods item with the wallet balance (preconditions of the mall's buying calls). */
    private static void buys(Client buyer, String price) throws Exception {
        // The buyer logs in first so the address and order calls run as this user.
        buyer.post("/tyjserver/appUser/login", "phone", buyer.phone, "password", PASSWORD);
        // Each purchase registers its own seller and lists one goods item of type 1 at the given
        // price through a test endpoint.
        Client seller = Client.register("卖画人");
        String goodsId = seller.post("/test/goods", "phone", seller.phone, "name", "小品", "price", price,
                "goodsType", "1").getString("goodsId");
        buyer.post("/tyjserver/buyer/saveReceiveAddr", "receName", "收件人", "contactPhone", buyer.phone,
                "reProvince", "浙江", "reCity", "杭州", "reCounty", "西湖", "reStreet", "一号");
        // Creating the order needs a receive address id, read back from the default address just
        // saved.
        String receiveId = buyer.post("/tyjserver/buyer/getDefault").getJSONObject("data").getString("receiveId");
        String orderId = buyer.post("/tyjserver/order/create", "goodsIds", goodsId, "receiveId", receiveId)
                .getJSONObject("data").getString("orderId");
        // Paying from the wallet needs a pay password and enough balance; the 500 credited covers
        // the 180 paid.
        setUser(buyer, "walletPayPwd", "123456");
        credit(buyer, 500);
        // For the price of 200 the call pays balance 180, which is the base of the rebate checked
        // in the test.
        buyer.post("/tyjserver/order/pay", "orderId", orderId, "type", "1", "balance", "180", "password", "123456");
    }

    @Test
    public void inviteCodeLinkRebatesAndBoundFriends() throws Exception {
        Client guide = Client.register("引路人");
        // queryCode as the guide returns the guide's own invite code, so "me" is registered under
        // the guide.
        Client me = registerInvitedBy(guide.post("/tyjserver/active/queryCode").getString("data"), "新叶");
        signIn(me);

        OldNewActivity rewards = open(OldNewActivity.class, new Intent());
        View screen = rewards.getWindow().getDecorView();
        TextView codeView = rewards.findViewById(R.id.yaoqingma);
        // The code view is filled in after the screen's server call, so the test waits until it is
        // non-empty before reading it.
        waitFor("my invite code", () -> codeView.getText().length() > 0);
        String myCode = codeView.getText().toString();
        // Before any invitee buys, the screen shows the no-rebate text; waiting for it also makes
        // sure the first load has finished.
        waitForText(screen, "还没有获得现金返利，快邀请好友购画吧");
        buys(registerInvitedBy(myCode, "后来者"), "200");
        click(screen, "复制邀请链接");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts on the clipboard the invite page address, built from the tyj.server system
        // property and the user's own code.
        assertEquals(System.getProperty("tyj.server") + "/tyjserver/active/invite_frends.jsp?inviteId=" + myCode,
                clip.getText().toString());

        // 5% of the invitee's paid order (200 less the invitee's 10% off)
        OldNewActivity again = open(OldNewActivity.class, new Intent());
        // A new screen instance loads the invitee list and the rebate after the purchase; 5% of
        // the 180 paid gives 9.00.
        waitForText(again.getWindow().getDecorView(), "后来者");
        waitForText(again.getWindow().getDecorView(), "9.00");

        // The 查看 click goes to the first screen instance, and the bound-friend screen is built
        // from the intent that instance started.
        click(screen, "查看");
        BoundFriendActivity bound = open(BoundFriendActivity.class, nextStarted(rewards));
        // The bound-friend screen lists both the inviter above this user and the friend this user
        // invited.
        waitForText(bound.getWindow().getDecorView(), "引路人");
        waitForText(bound.getWindow().getDecorView(), "后来者");
    }
}
