/*
 * Covers three parts of LoginActivity. The static saveUser writes a login answer's fields, plus
 * phone and password, into the "data" preferences. The static tabAfterLogin maps a source name to
 * the tab to reopen. The length checks run on a login click before any request is made.
 */
package com.evterel.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.example.tyjcustom.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginAnswerIsStoredAsTheSignedInUser() throws Exception {
        // The answer's nickName is stored under the key nickname, and login_state is stored as the
        // string "true".
        JSONObject data = new JSONObject("{\"userId\":\"42\",\"nickName\":\"小画\",\"gender\":\"女\","
                + "\"realname\":\"王画\",\"portrait\":\"http://h/p.jpg\",\"city\":\"杭州\"}");
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("data", Context.MODE_PRIVATE);
        LoginActivity.saveUser(prefs.edit(), data, "13812345678", "secret1");
        assertEquals("true", prefs.getString("login_state", null));
        assertEquals("42", prefs.getString("userId", null));
        assertEquals("13812345678", prefs.getString("userPhone", null));
        assertEquals("secret1", prefs.getString("password", null));
        assertEquals("小画", prefs.getString("nickname", null));
        assertEquals("王画", prefs.getString("realname", null));
        assertEquals("杭州", prefs.getString("city", null));
    }

    @Test
    public void artAndShopReturnToTheirTabsAfterLogin() {
        // null must not throw; like any unknown name it falls back to tab 0.
        assertEquals(3, LoginActivity.tabAfterLogin("art"));
        assertEquals(4, LoginActivity.tabAfterLogin("shop"));
        assertEquals(0, LoginActivity.tabAfterLogin(null));
        assertEquals(0, LoginActivity.tabAfterLogin("other"));
    }

    @Test
    public void shortPhoneOrPasswordIsRejectedBeforeAnyRequest() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.phone_number);
        EditText password = (EditText) activity.findViewById(R.id.password);

        // Seven digits fail the 11-digit check. The password here is long enough, so only the
        // phone error shows.
        phone.setText("1381234");
        password.setText("secret1");
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(View.VISIBLE, activity.photoError.getVisibility());
        assertEquals("你输入的手机号码不足11位", activity.photoError.getText().toString());

        // A valid phone hides photoError and shows validatePhoto, while a 3-character password
        // fails the 6-character minimum.
        phone.setText("13812345678");
        password.setText("123");
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(View.GONE, activity.photoError.getVisibility());
        assertEquals(View.VISIBLE, activity.validatePhoto.getVisibility());
        assertEquals(View.VISIBLE, activity.passError.getVisibility());
        assertEquals("你输入的密码不足6位", activity.passError.getText().toString());
    }
}
