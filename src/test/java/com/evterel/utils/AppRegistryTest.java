/*
 * Checks three static page registries and the session cookie jar. TyjApplication keeps a named
 * registry and a plain list, and two classes both named TyjActivityManager, in different packages,
 * each keep their own `activitys` map. A page counts as closed when isFinishing() turns true. Each
 * test removes or finishes what it registered, because the registries are static.
 */
package com.evterel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page registries and the cookie jar that keeps the login session. */
@RunWith(RobolectricTestRunner.class)
public class AppRegistryTest {

    /**
     * The activity is only created, never resumed, so isFinishing() becomes true only through a
     * finish() triggered by a registry.
     */
    private static Activity newActivity() {
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void namedAndListedPagesAreClosedOnRequest() {
        Activity login = newActivity();
        Activity other = newActivity();
        Activity listed = newActivity();
        TyjApplication.addDestoryActivity(login, "LoginActivity");
        TyjApplication.addDestoryActivity(other, "PassWordActivity");
        TyjApplication.addDestoryActivityList(listed);

        // Closing by name finishes only that page. An unknown name does nothing and does not
        // throw.
        TyjApplication.destoryActivity("LoginActivity");
        TyjApplication.destoryActivity("NeverRegistered");
        assertTrue(login.isFinishing());
        assertFalse(other.isFinishing());
        assertFalse(listed.isFinishing());

        // Closing the list finishes listed pages only; named pages stay open.
        TyjApplication.destoryActivityList();
        assertTrue(listed.isFinishing());
        assertFalse(other.isFinishing());
        // Finishes the last named page so the test leaves none of its pages open.
        TyjApplication.destoryActivity("PassWordActivity");
    }

    @Test
    public void removeAllClosesOnlyThePaymentRegistry() {
        Activity main = newActivity();
        Activity itPay = newActivity();
        // Each manager is called by its full package name because the two share a simple name and
        // keep separate maps.
        com.evterel.fragment.me.myalbums.utils.TyjActivityManager.addActivity(main, "MainActivity");
        com.evterel.fragment.homepage.utils.TyjActivityManager.addActivity(itPay, "ITPay");
        assertEquals(itPay, com.evterel.fragment.homepage.utils.TyjActivityManager.getActivity("ITPay"));

        // removeAllActivity on the homepage manager finishes its pages and empties its map. The
        // other manager's map and pages are untouched.
        com.evterel.fragment.homepage.utils.TyjActivityManager.removeAllActivity();
        assertTrue(itPay.isFinishing());
        assertFalse(com.evterel.fragment.homepage.utils.TyjActivityManager.activitys.containsKey("ITPay"));
        assertFalse(main.isFinishing());
        assertEquals(main, com.evterel.fragment.me.myalbums.utils.TyjActivityManager.getActivity("MainActivity"));
        com.evterel.fragment.me.myalbums.utils.TyjActivityManager.activitys.remove("MainActivity");
    }

    @Test
    public void sessionCookieIsSentBackReplacedAndDroppedWhenExpired() {
        TyjApplication.SessionCookieJar jar = new TyjApplication.SessionCookieJar();
        HttpUrl login = HttpUrl.parse("http://127.0.0.1:8080/tyjserver/appUser/login");
        HttpUrl other = HttpUrl.parse("http://127.0.0.1:8080/tyjserver/appUser/getSomeMes");
        // The cookie is saved from the login URL with Path=/, so it is sent back on any path of
        // the same host.
        jar.saveFromResponse(login, Collections.singletonList(Cookie.parse(login, "JSESSIONID=a1; Path=/")));
        assertEquals(Arrays.asList("JSESSIONID=a1"), names(jar.loadForRequest(other)));

        // Saving a cookie with the same name replaces the stored one instead of adding a second,
        // so only "b2" comes back.
        jar.saveFromResponse(login, Collections.singletonList(Cookie.parse(login, "JSESSIONID=b2; Path=/")));
        assertEquals(Arrays.asList("JSESSIONID=b2"), names(jar.loadForRequest(other)));
        // Requests to a different host get no cookies.
        assertEquals(0, jar.loadForRequest(HttpUrl.parse("http://otherhost.example/x")).size());

        // Max-Age=0 makes the cookie already expired. Saving it drops the stored session cookie.
        jar.saveFromResponse(login, Collections.singletonList(Cookie.parse(login, "JSESSIONID=b2; Path=/; Max-Age=0")));
        assertEquals(0, jar.loadForRequest(other).size());
    }

    /**
     * Renders each cookie as "name=value", keeping list order, so a whole list can be compared
     * with one equality check.
     */
    private static List<String> names(List<Cookie> cookies) {
        String[] out = new String[cookies.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = cookies.get(i).name() + "=" + cookies.get(i).value();
        }
        return Arrays.asList(out);
    }
}
