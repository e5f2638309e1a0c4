/*
 * Checks that JsonParseArtAlbum.parseArtAlbums maps each element of the data array to an ArtAlbum,
 * handles a missing key, and copes with an error reply.
 */
package com.evterel.fragment.find.jsonparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evterel.fragment.find.Entity.ArtAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsonParseArtAlbumTest {

	@Test
	public void parsesAlbumsAndToleratesBadInput() {
		ArrayList<ArtAlbum> albums = JsonParseArtAlbum.parseArtAlbums("{\"state\":\"success\",\"data\":["
				+ "{\"albumId\":\"5\",\"title\":\"山水\",\"coverPath\":\"http://h/c.jpg\",\"picturePages\":\"3\"},"
				+ "{\"albumId\":\"6\",\"title\":\"空\"}]}");
		assertEquals(2, albums.size());
		assertEquals("5", albums.get(0).getArtAlbumId());
		assertEquals("山水", albums.get(0).getArtAlbumName());
		assertEquals("http://h/c.jpg", albums.get(0).getArtAlbumCoverPath());
		assertEquals("3", albums.get(0).getPicturePage());
		// An album with no picturePages key gets the string 0 as its page count.
		assertEquals("0", albums.get(1).getPicturePage());
		// An error state with no data array yields an empty list, not null and not an exception.
		assertTrue(JsonParseArtAlbum.parseArtAlbums("{\"state\":\"error\"}").isEmpty());
	}
}
