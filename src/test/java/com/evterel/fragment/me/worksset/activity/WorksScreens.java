package com.evterel.fragment.me.worksset.activity;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.example.tyjcustom.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** What the work-set tests share: the ⋯ menu, the confirm dialogs, and a user's work published as a precondition. */
final class WorksScreens {

    private WorksScreens() {
    }

    /** Forgets the screens started so far (Robolectric queues them app-wide), so that the next one is the action's. */
    static void drain() {
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Lets a second of the screen's delayed work run (a confirmation shown before it moves on). */
    static void later() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    /** Taps an item of the ⋯ menu (TitlePopup) the screen just showed. */
    static void menu(String item) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.title_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (item.equals(((TextView) row.findViewById(R.id.txt_title)).getText().toString())) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** The texts of a list scrolled to its end (rows below a tall header are laid out only then). */
    static List<String> listed(RecyclerView list) {
        if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        idle();
        return TestSupport.texts(list);
    }

    /** The view under root showing the text. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the share sheet's first platform (WeChat): the share stand-in answers. */
    static void share() {
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) sheet.getContentView().findViewById(R.id.gv_foot);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
    }

    /** Taps a button of the dialog the screen just showed. */
    static void dialogClick(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static Object field(Object screen, String name) {
        try {
            Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A work the user published into a set (the publish job's own call, made for a precondition); its id. */
    static String publish(Client c, String setId, String name) throws Exception {
        return upload(c, "/tyjserver/workset/publish", "setId", setId, "name", name, "classify", "国画/山水",
                "author", "某人", "height", "50", "width", "40").getJSONObject("data").getString("worksId");
    }

    /** A detail picture the user added to the work (as the edit screen's save uploads it). */
    static void addDetail(Client c, String workId) throws Exception {
        upload(c, "/tyjserver/workset/upload", "worksId", workId);
    }

    /** A multipart post of the fields and a picture, in the user's session. */
    private static JSONObject upload(Client c, String path, String... fields) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(System.getProperty("tyj.server") + "/tyjserver/appUser/reLogin").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(("phone=" + c.phone + "&password=" + TestSupport.PASSWORD).getBytes("UTF-8"));
        }
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        String boundary = "worksboundary";
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("tyj.server") + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Cookie", cookie);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i])
                    .append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"viewImage\"; filename=\"w.png\"\r\n")
                .append("Content-Type: image/png\r\n\r\nPNG\r\n--").append(boundary).append("--\r\n");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
        }
        return new JSONObject(answer.toString("UTF-8"));
    }
}
