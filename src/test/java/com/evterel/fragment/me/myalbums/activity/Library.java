package com.evterel.fragment.me.myalbums.activity;

import static org.robolectric.Shadows.shadowOf;

import com.evterel.TestSupport.Client;

import org.robolectric.RuntimeEnvironment;

/** Preconditions of the art album tests: signed works in a user's works library, an album of them. */
final class Library {

    private Library() {
    }

    /** A signed work in the user's works library (made there by the signing devices), made on the given day. */
    static String signedWork(Client c, String name, String day) throws Exception {
        return new Client(c.phone).post("/test/libraryWork", "phone", c.phone, "name", name, "libClass", "sign",
                "day", day).getString("worksId");
    }

    /** One of the user's art albums holding the given works, made through the server's calls. */
    static String album(Client c, String title, String... worksIds) throws Exception {
        String albumId = c.post("/tyjserver/arta/saveAlbum", "title", title, "describe", title + "的描述",
                "label", "山水", "showFlag", "1", "musicId", "7001").getJSONObject("data").getString("albumId");
        if (worksIds.length > 0) {
            c.post("/tyjserver/arta/addArtPic", "albumId", albumId, "worksIds",
                    new org.json.JSONArray(java.util.Arrays.asList(worksIds)).toString());
        }
        return albumId;
    }

    /** Forgets the screens the sign-in started. */
    static void startedNothingYet() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the sign-in's own screens
        }
    }
}
