/*
 * Exercises four device-facing helpers under Robolectric: the ACache file cache, the
 * search-history tables StuDBHelper creates, network-type naming read from a shadowed
 * ConnectivityManager, and PermissionsUtil's handling of permissions already held. Each test sets
 * up its own state on the shared application context.
 */
package com.evterel.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.shoppingmall.utils.StuDBHelper;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StorageAndDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cacheKeepsStringsOnDiskUntilRemovedOrCleared() {
        // The test assumes an empty cache directory at the start: the first get returns null and
        // exactly two entries are counted later.
        ACache cache = ACache.get(app);
        assertNull(cache.getAsString("HomeFragment"));
        cache.put("HomeFragment", "{\"state\":\"success\",\"data\":\"头像\"}");
        // A key with colons and slashes is stored just like a plain name, and is read back in full
        // below.
        cache.put("http://127.0.0.1/tyjserver/artc/blog", "[1,2]");
        // A second ACache.get reads what the first instance wrote, because both use the "ACache"
        // folder under the app's cache directory.
        assertEquals("{\"state\":\"success\",\"data\":\"头像\"}", ACache.get(app).getAsString("HomeFragment"));
        assertEquals(2, new File(app.getCacheDir(), "ACache").list().length);

        // Putting the same key again replaces the value.
        cache.put("HomeFragment", "new");
        assertEquals("new", cache.getAsString("HomeFragment"));
        // Removing one key leaves the other entry readable.
        cache.remove("HomeFragment");
        assertNull(cache.getAsString("HomeFragment"));
        assertEquals("[1,2]", cache.getAsString("http://127.0.0.1/tyjserver/artc/blog"));
        // clear() empties the whole cache.
        cache.clear();
        assertNull(cache.getAsString("http://127.0.0.1/tyjserver/artc/blog"));
    }

    @Test
    public void searchHistoryTablesExistInEitherDatabase() {
        // Whichever database name is used, the helper at version 1 must create both history
        // tables.
        for (String db : new String[]{"recodee.db", "recodeeorder.db"}) {
            SQLiteDatabase w = new StuDBHelper(app, db, null, 1).getWritableDatabase();
            for (String table : new String[]{"recodehis_table", "recodehis_order_table"}) {
                ContentValues cv = new ContentValues();
                cv.put("history_content", "山水" + table);
                w.insert(table, null, cv);
                // Reads back the inserted row through a query with no filter or order; the first
                // row must hold the inserted text.
                Cursor c = w.query(table, new String[]{"history_content"}, null, null, null, null, null);
                assertTrue(c.moveToNext());
                assertEquals("山水" + table, c.getString(0));
                c.close();
            }
            w.close();
        }
    }

    @Test
    public void networkTypeNames() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, connection type, subtype, availability and state. Only
        // type and subtype change between the cases below.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", NetWorkUtil.getNetworkType(app));
        assertTrue(CheckNetConnect.isNetworkAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // For mobile networks the subtype picks the name: LTE gives "4G", HSPA "3G" and EDGE "2G".
        assertEquals("4G", NetWorkUtil.getNetworkType(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED));
        assertEquals("3G", NetWorkUtil.getNetworkType(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("2G", NetWorkUtil.getNetworkType(app));
        // With no active network the type name is the empty string and the network counts as
        // unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", NetWorkUtil.getNetworkType(app));
        assertFalse(CheckNetConnect.isNetworkAvailable(app));
    }

    @Test
    public void permissionsAlreadyHeldAreGrantedAtOnce() {
        // Slot 0 receives the granted array and slot 1 the denied array, so the test can see which
        // callback ran and with what.
        final String[][] result = new String[2][];
        PermissionListener listener = new PermissionListener() {
            @Override
            public void permissionGranted(String[] permission) {
                result[0] = permission;
            }

            @Override
            public void permissionDenied(String[] permission) {
                result[1] = permission;
            }
        };
        String[] camera = {Manifest.permission.CAMERA};
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
        // Only CAMERA is granted, so hasPermission is true only when every requested permission is
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionsUtil.hasPermission(app, camera));
        assertFalse(PermissionsUtil.hasPermission(app, both));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // A permission already held is reported granted at once, with the same array, and the
        // denied callback is never called.
        PermissionsUtil.requestPermission(activity, listener, camera);
        assertArrayEquals(camera, result[0]);
        assertNull(result[1]);

        // without an Activity nobody can be asked
        result[0] = null;
        PermissionsUtil.requestPermission(app, listener, both);
        assertNull(result[0]);
        // Even though CAMERA is held, the whole requested array is reported denied.
        assertArrayEquals(both, result[1]);
    }
}
