/*
 * Covers the art identity badge screens in two roles. As the signed-in user, the test goes from
 * personal data through MyBadge to ArtIdentitySelectActivity. It opens the application form for an
 * unverified badge, meets the form's two refusals (missing description, then missing proof
 * picture) and submits. A fresh select screen then shows that badge in review. For another user's
 * badges, MyBadge is opened with their userId: a badge they applied for through the server shows
 * its review state, and tapping a badge starts nothing.
 */
package com.evterel.fragment.me.data.badge;

import static com.evterel.TestSupport.click;
import static com.evterel.TestSupport.nextStarted;
import static com.evterel.TestSupport.open;
import static com.evterel.TestSupport.signIn;
import static com.evterel.TestSupport.waitFor;
import static com.evterel.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.TestSupport;
import com.evterel.TestSupport.Client;
import com.evterel.fragment.me.data.activity.ArtistAssociationIdentityActivity;
import com.evterel.fragment.me.data.activity.PersonDataActivity;
import com.evterel.fragment.me.data.badge.activity.ArtIdentitySelectActivity;
import com.example.tyjcustom.R;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Art identity badges (me hub → 个人资料 → 我的徽章 → 艺术身份): applying for one, and another user's badges. */
@RunWith(RobolectricTestRunner.class)
public class ArtIdentityTest {

    @Test
    public void applyingForABadgeShowsItInReview() throws Exception {
        signIn("墨白");
        PersonDataActivity data = open(PersonDataActivity.class, new Intent());
        click(data.getWindow().getDecorView(), "我的徽章");
        MyBadge badges = open(MyBadge.class, nextStarted(data));
        click(badges.getWindow().getDecorView(), "艺术身份");
        Intent identity = nextStarted(badges);
        ArtIdentitySelectActivity select = open(ArtIdentitySelectActivity.class, identity);
        // once the badges are loaded, an unverified one opens its application
        waitFor("application opened", () -> {
            // The tap is retried inside the wait because it starts nothing until the badges have
            // loaded. peekNextStartedActivity looks without consuming, so nextStarted below still
            // receives the intent.
            select.findViewById(R.id.ll_zhongmeixie).performClick();
            return shadowOf(select).peekNextStartedActivity() != null;
        });
        Intent apply = nextStarted(select);
        // The zhongmeixie row applies for badge 0101. The other test applies for 0102 and reads
        // the shengmeixie row's state.
        assertEquals("0101", apply.getStringExtra("badgeId"));

        ArtistAssociationIdentityActivity form = open(ArtistAssociationIdentityActivity.class, apply);
        click(form.getWindow().getDecorView(), "提交");
        // An empty form is refused first for the missing description. Once text is entered, it is
        // refused for the missing proof picture.
        assertEquals("请填写认证说明", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_content)).setText("中国美协会员证");
        click(form.getWindow().getDecorView(), "提交");
        assertEquals("请上传证明材料照片", ShadowToast.getTextOfLatestToast());
        // Tapping the picture view starts the image selector. nextStarted in the receiveResult
        // call below consumes that intent and answers it with one 8 by 8 picture's path.
        form.findViewById(R.id.iv_pic).performClick();
        File picture = TestSupport.picture("certificate.png", 8, 8);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture.getPath());
        shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK,
                new Intent().putExtra(ImageSelectorActivity.REQUEST_OUTPUT, picked));
        click(form.getWindow().getDecorView(), "提交");
        // The success toast follows the upload, so the test polls for it instead of reading it
        // once.
        waitFor("submitted", () -> "提交成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()));

        // A new select screen from the same intent loads the badges again, so the in-review state
        // comes from the stored application and not from the form screen.
        ArtIdentitySelectActivity again = open(ArtIdentitySelectActivity.class, identity);
        waitFor("in review", () -> "正在审核".equals(((TextView) again.findViewById(R.id.tv_state_zhongmeixie)).getText().toString()));
    }

    @Test
    public void anotherUsersBadgesShowTheirStatesAndDoNotOpenApplications() throws Exception {
        signIn("观者");
        Client artist = Client.register("书者");
        // The artist applies for badge 0102 directly with the server call, so no form is needed to
        // put that badge in review.
        artist.post("/tyjserver/bade/appMaterialAply", "badgeId", "0102", "content", "省美协会员证");
        // the badges row of the artist's home page (PersonActivity) opens MyBadge with their userId
        MyBadge badges = open(MyBadge.class, new Intent().putExtra("userId", artist.userId));
        badges.findViewById(R.id.rl_art_identity).performClick();
        ArtIdentitySelectActivity select = open(ArtIdentitySelectActivity.class, nextStarted(badges));
        waitForText(select.findViewById(R.id.tv_state_shengmeixie), "正在审核");
        select.findViewById(R.id.ll_zhongmeixie).performClick();
        // On another user's badges, tapping a badge starts no application screen. Peeking leaves
        // any started intent in place, so one would fail this assertion.
        assertNull(shadowOf(select).peekNextStartedActivity());
    }
}
