/*
 * Turns a JSON reply into a list of ArtAlbum objects, mapping albumId, title, coverPath and
 * picturePages onto the album setters.
 */
package com.evterel.fragment.find.jsonparse;

import com.evterel.fragment.find.Entity.ArtAlbum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析个人艺术馆的画册列表(data为画册数组)
 */
public class JsonParseArtAlbum {

	public static ArrayList<ArtAlbum> parseArtAlbums(String json) {
		ArrayList<ArtAlbum> artAlbums = new ArrayList<>();
		try {
			// A missing data array, a non-object element or malformed JSON throws and is caught
			// below. The method then returns the albums parsed so far, so the result is never
			// null.
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				ArtAlbum artAlbum = new ArtAlbum();
				// optString returns an empty string for absent keys, so the id, name and cover are
				// never null.
				artAlbum.setArtAlbumId(obj.optString("albumId"));
				artAlbum.setArtAlbumName(obj.optString("title"));
				artAlbum.setArtAlbumCoverPath(obj.optString("coverPath"));
				artAlbum.setPicturePage(obj.optString("picturePages", "0"));
				artAlbums.add(artAlbum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return artAlbums;
	}
}
