/*
 * Checks PhotoSorting.adjustDataOrder, which moves one photo within a list and hands out sort
 * values again by position. It also checks that Gson fills the album, picture, music and
 * album-list beans from sample responses. The photos helper builds photo maps from "id" or
 * "id:sort" strings, and order prints a list back in the same form, so a whole ordering compares
 * as one string.
 */
package com.evterel.fragment.me.myhuace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evterel.fragment.me.myalbums.entity.OneAlbumEntity;
import com.evterel.fragment.me.myhuace.entity.MyMusicEntity;
import com.evterel.fragment.me.myhuace.entity.MyXiangCeEntity;
import com.evterel.fragment.me.myhuace.entity.OneXiangCeEntity;
import com.evterel.fragment.me.myhuace.entity.PhotoSorting;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoAlbumRulesTest {

	private static ArrayList<HashMap> photos(String... ids) {
		ArrayList<HashMap> list = new ArrayList<HashMap>();
		for (int i = 0; i < ids.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String[] idAndSort = ids[i].split(":");
			map.put("photoId", idAndSort[0]);
			// Without an explicit sort, the photo at index i gets (i + 1) * 1024, so "a","b","c"
			// become a:1024 b:2048 c:3072.
			map.put("sort", idAndSort.length > 1 ? Integer.parseInt(idAndSort[1]) : (i + 1) * 1024);
			list.add(map);
		}
		return list;
	}

	private static String order(ArrayList<HashMap> list) {
		StringBuilder sb = new StringBuilder();
		for (HashMap map : list) {
			sb.append(map.get("photoId")).append(':').append(map.get("sort")).append(' ');
		}
		// trim drops the space left after the last entry, giving for example "a:1024 b:2048".
		return sb.toString().trim();
	}

	@Test
	public void dragReordersAndKeepsSortValuesByPosition() {
		ArrayList<HashMap> before = photos("a", "b", "c", "d");
		// Moving index 0 to 2 in a,b,c,d gives b,c,a,d; sort values are handed out again by
		// position, from 1024 to 4096.
		HashMap<String, Object> forward = PhotoSorting.adjustDataOrder(0, 2, before);
		assertEquals("b:1024 c:2048 a:3072 d:4096", order((ArrayList<HashMap>) forward.get("resList")));
		// sortList holds only the photos whose sort value changed; d keeps 4096 and so is left
		// out.
		assertEquals("b:1024 c:2048 a:3072", order((ArrayList<HashMap>) forward.get("sortList")));
		// The input list keeps its order and its values, so the results are built from separate
		// lists and maps.
		assertEquals("a:1024 b:2048 c:3072 d:4096", order(before));

		HashMap<String, Object> back = PhotoSorting.adjustDataOrder(3, 1, photos("a", "b", "c", "d"));
		assertEquals("a:1024 d:2048 b:3072 c:4096", order((ArrayList<HashMap>) back.get("resList")));
		// Here a keeps 1024 at index 0 and is the one left out.
		assertEquals("d:2048 b:3072 c:4096", order((ArrayList<HashMap>) back.get("sortList")));

		// 上次拖动后未更新的sort值也按位置重新从小到大分配
		HashMap<String, Object> stale = PhotoSorting.adjustDataOrder(3, 0, photos("b:2048", "c:3072", "a:1024", "d:4096"));
		assertEquals("d:1024 b:2048 c:3072 a:4096", order((ArrayList<HashMap>) stale.get("resList")));
		// Renumbering lands b and c on the 2048 and 3072 they already had, so only d (4096 to
		// 1024) and a (1024 to 4096) count as changed.
		assertEquals("d:1024 a:4096", order((ArrayList<HashMap>) stale.get("sortList")));

		HashMap<String, Object> same = PhotoSorting.adjustDataOrder(1, 1, photos("a", "b"));
		// Moving a photo onto its own index changes nothing, so no sort value needs to be sent.
		assertTrue(((ArrayList<HashMap>) same.get("sortList")).isEmpty());
		assertEquals("a:1024 b:2048", order((ArrayList<HashMap>) same.get("resList")));
	}

	@Test
	public void albumResponsesParseIntoBeans() {
		Gson gson = new Gson();
		MyXiangCeEntity list = gson.fromJson("{\"state\":\"success\",\"data\":{\"pageCount\":2,\"userAlbums\":[{\"albumId\":\"7\",\"coverUrl\":\"u\",\"describe\":\"d\",\"photoCount\":\"12\",\"title\":\"t\",\"state\":\"0\",\"layoutId\":\"20160001\"}]}}", MyXiangCeEntity.class);
		assertEquals(2, list.data.pageCount);
		MyXiangCeEntity.Data.userAlbum album = list.data.userAlbums.get(0);
		// albumId, photoCount, state and layoutId arrive as strings and read back unchanged.
		assertEquals("7|12|0|20160001", album.albumId + "|" + album.photoCount + "|" + album.state + "|" + album.layoutId);

		OneXiangCeEntity one = gson.fromJson("{\"state\":\"success\",\"data\":{\"layoutId\":\"20160000\",\"musicId\":\"3\",\"coverUrl\":\"c\",\"albumName\":\"n\",\"albumDetail\":\"x\",\"showState\":\"1\",\"userCoreInfo\":{\"nickName\":\"nick\"},\"pictures\":[{\"photoId\":\"p1\",\"photoUrl\":\"c\",\"sort\":2048}]}}", OneXiangCeEntity.class);
		assertEquals("nick", one.data.userCoreInfo.nickName);
		assertEquals(2048, one.data.pictures.get(0).sort);
		// isSelected is absent from the response and stays false.
		assertFalse(one.data.pictures.get(0).isSelected);

		MyMusicEntity music = gson.fromJson("{\"state\":\"success\",\"data\":[{\"musicId\":\"1\",\"musicUrl\":\"m\",\"musicName\":\"曲\",\"musicClass\":\"古典\"}]}", MyMusicEntity.class);
		assertEquals("m|曲|古典", music.data.get(0).musicUrl + "|" + music.data.get(0).musicName + "|" + music.data.get(0).musicClass);

		OneAlbumEntity albums = gson.fromJson("{\"state\":\"success\",\"data\":[{\"albumId\":\"9\",\"title\":\"画\",\"coverPath\":\"c\",\"picturePages\":\"4\"}]}", OneAlbumEntity.class);
		assertEquals("9|画|4", albums.data.get(0).albumId + "|" + albums.data.get(0).title + "|" + albums.data.get(0).picturePages);
	}
}
