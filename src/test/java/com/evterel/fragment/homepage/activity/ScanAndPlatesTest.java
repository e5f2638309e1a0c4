/*
 * Checks two lookup helpers without driving any screen: ScanCodeActivity.scannedUserId pulls a
 * user id out of scanned text, and NewsActivity.plateActivity maps a plate code to the list screen
 * class it opens. It runs under Robolectric because both helpers sit on activity classes.
 */
package com.evterel.fragment.homepage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evterel.fragment.homepage.activity.news.ArtInterviewActivity;
import com.evterel.fragment.homepage.activity.news.activity.BookReviewActivity;
import com.evterel.fragment.homepage.activity.news.activity.CultureAndArtColumnActivity;
import com.evterel.fragment.homepage.activity.news.activity.PictureClearActivity;
import com.evterel.utils.URLTOServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanAndPlatesTest {

	@Test
	public void onlyOwnUserCodesYieldAUserId() {
		// Links built on either WXPersonalInfoUrl or InviteNow count as a user's code, and the
		// digits after userId= come back as a string.
		assertEquals("42", ScanCodeActivity.scannedUserId(URLTOServer.WXPersonalInfoUrl + "?userId=42"));
		assertEquals("7", ScanCodeActivity.scannedUserId(URLTOServer.InviteNow + "?userId=7"));
		// A userId query on another host, one of the app's own URLs with no query, and plain text
		// all give null, so the caller opens nothing.
		assertNull(ScanCodeActivity.scannedUserId("http://other.example/index.jsp?userId=42"));
		assertNull(ScanCodeActivity.scannedUserId(URLTOServer.WXPersonalInfoUrl));
		assertNull(ScanCodeActivity.scannedUserId("hello"));
	}

	@Test
	public void eachPlateOpensItsListScreen() {
		// Some screens serve several codes: 20170001 and 20170008 both open ArtInterviewActivity,
		// and 20170003 and 20170006 both open CultureAndArtColumnActivity.
		assertEquals(ArtInterviewActivity.class, NewsActivity.plateActivity("20170001"));
		assertEquals(CultureAndArtColumnActivity.class, NewsActivity.plateActivity("20170003"));
		assertEquals(BookReviewActivity.class, NewsActivity.plateActivity("20170004"));
		assertEquals(PictureClearActivity.class, NewsActivity.plateActivity("20170005"));
		assertEquals(CultureAndArtColumnActivity.class, NewsActivity.plateActivity("20170006"));
		assertEquals(ArtInterviewActivity.class, NewsActivity.plateActivity("20170008"));
	}
}
