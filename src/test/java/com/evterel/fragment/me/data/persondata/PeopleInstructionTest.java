package com.evterel.fragment.me.data.persondata;

import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitForText;

import android.content.Intent;
import android.view.View;

import com.evterel.TestSupport.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's personal works (profile → 画作履历): the works of their published sets. */
@RunWith(RobolectricTestRunner.class)
public class PeopleInstructionTest {

    @Test
    public void showsTheArtistsWorks() throws Exception {
        signIn("赏画人");
        // the seeded artist 画家老周, with the set 江南小景 (雨巷, 石桥)
        String artist = new Client("13800025001").post("/tyjserver/appUser/login", "phone", "13800025001",
                "password", "seed25").getJSONObject("data").getString("userId");
        PeopleInstruction works = open(PeopleInstruction.class, new Intent().putExtra("userId", artist));
        View screen = works.getWindow().getDecorView();
        waitForText(screen, "雨巷");
        waitForText(screen, "石桥");
    }
}
