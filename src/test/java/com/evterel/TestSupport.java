package com.evterel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.activity.LoginActivity;
import com.evterel.utils.NoDoubleClickListener;
import com.example.tyjcustom.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

/**
 * What the job tests share: a device on Wi-Fi with its permissions granted, users made and signed in through the
 * app's own LoginActivity, waiting for the server's answers, and reading and tapping a screen as a user does.
 */
public final class TestSupport {

    public static final String PASSWORD = "abc123";

    private TestSupport() {
    }

    /**
     * The device: on Wi-Fi, with the permissions the screens ask for granted, after the app's start (what
     * WelComeActivity writes on a later launch; AppStartTest goes through the start itself).
     */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's double-tap guard keeps the last tap's time in a static, but each test's clock starts anew
        try {
            Field lastTap = NoDoubleClickListener.class.getDeclaredField("lastClickTime");
            lastTap.setAccessible(true);
            lastTap.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("abc", "value").commit();
        app.getSharedPreferences("mAcache", Context.MODE_PRIVATE).edit().putString("mAcache_state", "yes").commit();
        if (app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("login_state", null) == null) {
            app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("login_state", "false").commit();
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return app;
    }

    /** A user of the server replacement, with its own session (for what another user does). */
    public static final class Client {
        public final String phone;
        public String userId;
        private String cookie;

        public Client(String phone) {
            this.phone = phone;
        }

        /** Registers a new user through the server's registration calls; the client is then signed in. */
        public static Client register(String nickName) throws Exception {
            Client c = new Client("139" + String.format("%08d", new Random().nextInt(100000000)));
            String code = c.post("/tyjserver/appUser/sendVerify", "phone", c.phone)
                    .getJSONObject("data").getString("code");
            c.userId = c.post("/tyjserver/appUser/saveUser", "phone", c.phone, "password", PASSWORD,
                    "nickName", nickName, "code", code).getJSONObject("data").getString("userId");
            return c;
        }

        /** A form post to the server replacement, keeping this client's session cookie. */
        public JSONObject post(String path, String... keysAndValues) throws Exception {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("tyj.server") + path).openConnection();
            http.setDoOutput(true);
            if (cookie != null) {
                http.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            String set = http.getHeaderField("Set-Cookie");
            if (set != null) {
                cookie = set.split(";")[0];
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /** A new user, signed in on the device through LoginActivity (phone, password, 登录). */
    public static Client signIn(String nickName) throws Exception {
        Client c = Client.register(nickName);
        signIn(c);
        return c;
    }

    public static void signIn(Client c) throws Exception {
        device();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(c.phone);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        waitFor("signed in", () -> "true".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("data", Context.MODE_PRIVATE).getString("login_state", null)));
        // the screen LoginActivity went on to is not the test's: the test opens its own
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
    }

    /** Adds money to a user's wallet balance on the server (test code only: there is no real top-up here). */
    public static void credit(Client c, double amount) throws Exception {
        new Client(c.phone).post("/test/credit", "phone", c.phone, "amount", String.valueOf(amount));
    }

    /** Sets fields of a user's record on the server for a test's precondition, e.g. "buyerPayPwd", "123456". */
    public static void setUser(Client c, String... fieldsAndValues) throws Exception {
        String[] kv = new String[fieldsAndValues.length + 2];
        kv[0] = "phone";
        kv[1] = c.phone;
        System.arraycopy(fieldsAndValues, 0, kv, 2, fieldsAndValues.length);
        new Client(c.phone).post("/test/user", kv);
    }

    /** Changes what an operator publishes: fields of a seed object of the server, e.g. "appUpdate", "version", "2". */
    public static void setSeed(String key, String... fieldsAndValues) throws Exception {
        String[] kv = new String[fieldsAndValues.length + 2];
        kv[0] = "key";
        kv[1] = key;
        System.arraycopy(fieldsAndValues, 0, kv, 2, fieldsAndValues.length);
        new Client("").post("/test/seed", kv);
    }

    /** The last SMS code the server sent to a phone (the server prints it on its console). */
    public static String smsCode(String phone) throws Exception {
        return new Client(phone).post("/test/code", "phone", phone).optString("code");
    }

    /** A picture on the device: a PNG of that size in the app's cache, as the camera or the album leaves one. */
    public static File picture(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A photo of a QR code with the text (a PNG, which the scanner decodes with real graphics). */
    public static File qrPhoto(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File f = File.createTempFile("scan", ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (a server answer has been shown), 30 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every call the app made to the server has been answered, and the answers handed to the screens. */
    public static void settle() {
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor("the server's answers", () -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        idle();
    }

    /** Waits until the screen shows the text somewhere under the view. */
    public static void waitForText(View root, String text) {
        waitFor("\"" + text + "\" in " + texts(root), () -> texts(root).contains(text));
    }

    /** The next screen the activity started (waiting for a server answer that starts it). */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(from.getClass().getSimpleName() + " starting a screen",
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen of that kind the activity started (skipping others it started meanwhile). */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent[] hit = new Intent[1];
        waitFor(screen.getSimpleName() + " started", () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    hit[0] = i;
                }
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** Opens the screen an intent names, as the system does, and waits for the answers to what it asked on opening. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return opened;
    }

    /** Taps the visible view showing the text (or its nearest clickable parent). */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** The visible view showing the text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of a whole screen. */
    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }
}
