package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/**
 * Art albums and photo albums endpoints (albums, templates, music, photo albums).
 * Art albums (画册, "arta/") hold signed works of the user's works library: rows of table "albums"
 * {albumId, userId, title, describe, label[], showFlag "1" public/"0" not, coverPath, musicId, browseCount, created}
 * and "albumPictures" {pictureId, albumId, userId, worksId, browseCount, created}. Marks: "followAlbum" (user
 * follows an album), "collectAlbum", "collectPicture" (an album's picture). Personal products ("biog/addWorks"):
 * table "personalProducts" {userId, worksId, created}.
 * Photo albums (相册, "userAlbum/") hold uploaded photos: table "photoAlbums" {albumId, userId, title, describe,
 * state "0" shown/"1" hidden, layoutId, musicId, coverUrl, created} and "photos" {photoId, albumId, photoUrl, sort}.
 * Seed: "albumTemplates" (the templates' pages are served here), "albumMusic" (short sound files made here),
 * "albumUsers" (other users with their albums).
 */
final class Albums {

	static final String MUSIC = "/tyjserver/music/";
	static final String DEFAULT_COVER = "/tyjserver/img/album_cover.png";

	private Albums() {
	}

	static void register(StubServer s) {
		Store st = s.store;
		seedUsers(s, st);

		// ----- the works library's signed works, to pick from -----
		s.userRoute("/tyjserver/arta/findNewHasSign", r -> {
			// the works library as the 作品集 screens list it, filled on whichever screen asks first
			List<Store.Work> works = Works.filter(Works.library(st, s.seed.getAsJsonObject("worksSeed"), r.user(), "sign"), r);
			boolean byYear = "2".equals(r.param("orderByTimeType"));
			Comparator<Store.Work> order = byYear
					? Comparator.comparing((Store.Work w) -> year(w)).thenComparingLong(w -> w.created)
					: Comparator.comparingLong(w -> w.created);
			works.sort("2".equals(r.param("sortType")) ? order : order.reversed());
			int pageSize = Home.number(r.param("pageSize"), 40), page = Home.number(r.param("page"), 1);
			JsonArray list = new JsonArray();
			for (Store.Work w : Home.page(works, page, pageSize)) {
				list.add(work(r, w));
			}
			JsonObject data = new JsonObject();
			data.addProperty("pageCount", Home.pages(works.size(), pageSize));
			data.addProperty("page", page);
			data.addProperty("count", works.size());
			data.add("works", list);
			return success(data);
		});

		// ----- my art albums -----
		s.userRoute("/tyjserver/arta/findOwnAlbum", r -> {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject a : st.table("albums")) {
				if (a.get("userId").getAsString().equals(r.user().userId)) {
					mine.add(0, a);
				}
			}
			JsonArray data = new JsonArray();
			for (JsonObject a : Home.page(mine, r, 18)) {
				data.add(albumItem(st, r, a));
			}
			return success(data);
		});

		s.userRoute("/tyjserver/arta/saveAlbum", r -> {
			String title = r.required("title");
			if (title == null) {
				return state("error");
			}
			JsonObject a = new JsonObject();
			a.addProperty("albumId", st.newId());
			a.addProperty("userId", r.user().userId);
			a.addProperty("browseCount", 0);
			a.addProperty("created", System.currentTimeMillis());
			editAlbum(st, r, a);
			st.table("albums").add(a);
			JsonObject data = new JsonObject();
			data.addProperty("albumId", a.get("albumId").getAsString());
			return success(data);
		});

		s.userRoute("/tyjserver/arta/updateAlbum", r -> {
			JsonObject a = find(st.table("albums"), "albumId", r.param("albumId"));
			if (a == null || r.required("title") == null) {
				return state("error");
			}
			if (!a.get("userId").getAsString().equals(r.user().userId)) {
				return state("noPrivilege");
			}
			editAlbum(st, r, a);
			return state("success");
		});

		s.userRoute("/tyjserver/arta/addArtPic", r -> {
			JsonObject a = find(st.table("albums"), "albumId", r.param("albumId"));
			if (a == null || !a.get("userId").getAsString().equals(r.user().userId)) {
				return state("error");
			}
			JsonArray ids = JsonParser.parseString(r.param("worksIds")).getAsJsonArray();
			for (JsonElement id : ids) {
				Store.Work w = st.works.get(id.getAsString());
				if (w == null || !r.user().userId.equals(w.userId)) {
					return state("error");
				}
			}
			for (JsonElement id : ids) {
				if (pictureOf(st, a, id.getAsString()) == null) {
					JsonObject p = new JsonObject();
					p.addProperty("pictureId", st.newId());
					p.addProperty("albumId", a.get("albumId").getAsString());
					p.addProperty("userId", r.user().userId);
					p.addProperty("worksId", id.getAsString());
					p.addProperty("browseCount", 0);
					p.addProperty("created", System.currentTimeMillis());
					st.table("albumPictures").add(p);
				}
			}
			return state("success");
		});

		s.userRoute("/tyjserver/arta/deleteArtPic", r -> {
			JsonObject a = find(st.table("albums"), "albumId", r.param("albumId"));
			if (a == null) {
				return state("error");
			}
			if (!a.get("userId").getAsString().equals(r.user().userId)) {
				return state("noPrivilege");
			}
			JsonArray ids = JsonParser.parseString(r.param("pictureIds")).getAsJsonArray();
			for (JsonElement id : ids) {
				st.table("albumPictures").removeIf(p -> p.get("pictureId").getAsString().equals(id.getAsString())
						&& p.get("albumId").getAsString().equals(a.get("albumId").getAsString()));
			}
			return state("success");
		});

		// an album with its pictures, oldest first (the owner's screens and the slideshow)
		s.route("/tyjserver/arta/skimAlbum", r -> {
			JsonObject a = find(st.table("albums"), "albumId", r.param("albumId"));
			if (a == null) {
				return state("error");
			}
			int page = Home.number(r.param("page"), 1), pageSize = Home.number(r.param("pageSize"), 20);
			Store.User viewer = r.user();
			if (page == 1 && (viewer == null || !viewer.userId.equals(a.get("userId").getAsString()))) {
				a.addProperty("browseCount", a.get("browseCount").getAsInt() + 1);
			}
			List<JsonObject> pictures = pictures(st, a);
			Store.User owner = st.userById(a.get("userId").getAsString());
			JsonObject album = albumItem(st, r, a);
			for (String key : new String[] {"describe", "userId", "showFlag", "label"}) {
				album.add(key, a.get(key));
			}
			JsonObject music = musicById(s, a.has("musicId") && !a.get("musicId").isJsonNull() ? a.get("musicId").getAsString() : null);
			album.addProperty("musicId", music == null ? "" : music.get("musicId").getAsString());
			album.addProperty("musicName", music == null ? "" : music.get("name").getAsString());
			album.addProperty("musicUrl", music == null ? "" : url(r, MUSIC + music.get("musicId").getAsString() + ".wav"));
			album.addProperty("focusCount", String.valueOf(st.markers("followAlbum", id(a)).size()));
			album.addProperty("collectCount", String.valueOf(st.markers("collectAlbum", id(a)).size()));
			album.addProperty("browseCount", a.get("browseCount").getAsString());
			JsonObject core = new JsonObject();
			core.addProperty("nickName", owner.nickName);
			core.addProperty("portrait", url(r, owner.portrait));
			core.addProperty("realName", owner.realname);
			core.addProperty("userId", owner.userId);
			album.add("userCoreInfo", core);
			JsonArray infos = new JsonArray();
			for (JsonObject p : Home.page(pictures, page, pageSize)) {
				Store.Work w = st.works.get(p.get("worksId").getAsString());
				JsonObject info = new JsonObject();
				info.addProperty("pictureId", p.get("pictureId").getAsString());
				info.addProperty("userId", owner.userId);
				info.addProperty("albumId", id(a));
				JsonObject time = new JsonObject();
				time.addProperty("time", p.get("created").getAsString());
				info.add("createTime", time);
				info.addProperty("collectCount", String.valueOf(st.markers("collectPicture", p.get("pictureId").getAsString()).size()));
				info.addProperty("browseCount", p.get("browseCount").getAsString());
				info.addProperty("focusCount", "0");
				JsonObject wi = work(r, w);
				wi.addProperty("textDescription", w == null || w.description == null ? "" : w.description);
				info.add("worksCoreInfo", wi);
				infos.add(info);
			}
			JsonObject data = new JsonObject();
			data.add("ArtPictureAlbum", album);
			data.add("ArtPictureInfos", infos);
			return success(data);
		});

		// another user's public albums (one's own, all)
		s.route("/tyjserver/arta/findAlbumByUserId", r -> {
			String userId = r.param("userId");
			boolean self = r.user() != null && r.user().userId.equals(userId);
			List<JsonObject> theirs = new ArrayList<>();
			for (JsonObject a : st.table("albums")) {
				if (a.get("userId").getAsString().equals(userId) && (self || "1".equals(a.get("showFlag").getAsString()))) {
					theirs.add(0, a);
				}
			}
			JsonArray data = new JsonArray();
			for (JsonObject a : Home.page(theirs, r, 12)) {
				JsonObject item = albumItem(st, r, a);
				JsonObject core = new JsonObject();
				core.addProperty("nickName", st.userById(userId).nickName);
				item.add("userCoreInfo", core);
				data.add(item);
			}
			return success(data);
		});

		// follow / collect an album ("1") or one of its pictures ("2"), and their counts
		s.route("/tyjserver/arta/albumFoucsCollect", r -> {
			String id = r.param("artObjectId");
			String me = r.user() == null ? "" : r.user().userId;
			boolean album = "1".equals(r.param("artObjectType"));
			JsonObject data = new JsonObject();
			data.addProperty("collState", st.has(album ? "collectAlbum" : "collectPicture", me, id) ? "collection" : "noCollection");
			data.addProperty("focState", album && st.has("followAlbum", me, id) ? "focus" : "noFocus");
			return success(data);
		});

		s.route("/tyjserver/arta/albumCFBCount", r -> {
			String id = r.param("artObjectId");
			boolean album = "1".equals(r.param("artObjectType"));
			JsonObject row = album ? find(st.table("albums"), "albumId", id) : find(st.table("albumPictures"), "pictureId", id);
			if (row == null) {
				return state("error");
			}
			JsonObject data = new JsonObject();
			data.addProperty("collectCount", String.valueOf(st.markers(album ? "collectAlbum" : "collectPicture", id).size()));
			data.addProperty("focusCount", String.valueOf(album ? st.markers("followAlbum", id).size() : 0));
			data.addProperty("browseCount", row.get("browseCount").getAsString());
			return success(data);
		});

		s.userRoute("/tyjserver/arta/artCollecting", r -> {
			String id = r.param("artObjectId");
			boolean album = "1".equals(r.param("artObjectType"));
			JsonObject row = album ? find(st.table("albums"), "albumId", id) : find(st.table("albumPictures"), "pictureId", id);
			if (row == null) {
				return state("illegal");
			}
			if (row.get("userId").getAsString().equals(r.user().userId)) {
				return state("fail");
			}
			boolean on = st.toggle(album ? "collectAlbum" : "collectPicture", r.user().userId, id);
			if (on) {
				st.notify(row.get("userId").getAsString(), r.user().userId, "collect", id,
						r.user().nickName + (album ? "收藏了你的画册" : "收藏了你画册中的作品"));
			}
			return state(on ? "sucColl" : "sucCollCancle");
		});

		s.userRoute("/tyjserver/arta/artFocusing", r -> {
			String id = r.param("artObjectId");
			JsonObject a = find(st.table("albums"), "albumId", id);
			if (a == null || !"1".equals(r.param("artObjectType"))) {
				return state("illegal");
			}
			if (a.get("userId").getAsString().equals(r.user().userId)) {
				return state("fail");
			}
			boolean on = st.toggle("followAlbum", r.user().userId, id);
			if (on) {
				st.notify(a.get("userId").getAsString(), r.user().userId, "follow", id, r.user().nickName + "关注了你的画册");
			}
			return state(on ? "sucFoc" : "sucFocCancle");
		});

		// the album music (art albums) and the photo albums' music: the same tracks
		s.route("/tyjserver/artaMusic/getArtaMusicList", r -> success(tracks(s, r, "name", "url")));
		s.route("/tyjserver/userAlbum/getAllMusicInfo", r -> success(tracks(s, r, "musicName", "musicUrl")));

		for (JsonElement e : s.seed.getAsJsonArray("albumMusic")) {
			int tone = 220 + 40 * e.getAsJsonObject().get("tone").getAsInt();
			s.route(MUSIC + e.getAsJsonObject().get("musicId").getAsString() + ".wav", r -> wav(tone));
		}

		// ----- personal products -----
		s.userRoute("/tyjserver/biog/addWorks", r -> {
			String ids = r.required("worksId");
			if (ids == null) {
				return state("illegal");
			}
			JsonArray array = JsonParser.parseString(ids).getAsJsonArray();
			for (JsonElement id : array) {
				Store.Work w = st.works.get(id.getAsString());
				if (w == null || !r.user().userId.equals(w.userId)) {
					return state("illegal");
				}
			}
			for (JsonElement id : array) {
				if (find(mineOf(st.table("personalProducts"), r.user().userId), "worksId", id.getAsString()) == null) {
					JsonObject p = new JsonObject();
					p.addProperty("userId", r.user().userId);
					p.addProperty("worksId", id.getAsString());
					p.addProperty("created", System.currentTimeMillis());
					st.table("personalProducts").add(p);
				}
			}
			return state("success");
		});

		// ----- photo albums -----
		s.userRoute("/tyjserver/userAlbum/createUserAlbum", r -> {
			String title = r.required("title");
			if (title == null) {
				return state("error");
			}
			JsonObject a = photoAlbum(st, r.user().userId, title, r.param("describe"));
			JsonObject data = new JsonObject();
			data.addProperty("albumId", id(a));
			return success(data);
		});

		s.route("/tyjserver/userAlbum/getUserAlbums", r -> {
			boolean own = !"oth".equals(r.param("range"));
			if (own && r.user() == null) {
				return state("noLogin");
			}
			String userId = own ? r.user().userId : r.param("userId");
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject a : st.table("photoAlbums")) {
				if (a.get("userId").getAsString().equals(userId) && (own || "0".equals(a.get("state").getAsString()))) {
					list.add(0, a);
				}
			}
			int pageSize = Home.number(r.param("pageSize"), 12);
			JsonArray albums = new JsonArray();
			for (JsonObject a : Home.page(list, Home.number(r.param("page"), 1), pageSize)) {
				JsonObject item = new JsonObject();
				item.addProperty("albumId", id(a));
				item.addProperty("coverUrl", photoCover(st, r, a));
				item.add("describe", a.get("describe"));
				item.addProperty("photoCount", String.valueOf(photos(st, id(a)).size()));
				item.add("title", a.get("title"));
				item.add("state", a.get("state"));
				item.add("layoutId", a.get("layoutId"));
				albums.add(item);
			}
			JsonObject data = new JsonObject();
			data.addProperty("pageCount", Home.pages(list.size(), pageSize));
			data.add("userAlbums", albums);
			return success(data);
		});

		s.route("/tyjserver/userAlbum/getUserAlbum", r -> {
			boolean own = !"oth".equals(r.param("range"));
			if (own && r.user() == null) {
				return state("noLogin");
			}
			JsonObject a = find(st.table("photoAlbums"), "albumId", r.param("albumId"));
			if (a == null || own && !a.get("userId").getAsString().equals(r.user().userId)) {
				return state("error");
			}
			JsonArray pictures = new JsonArray();
			for (JsonObject p : Home.page(photos(st, id(a)), r, 20)) {
				JsonObject item = new JsonObject();
				item.add("photoId", p.get("photoId"));
				item.addProperty("photoUrl", url(r, p.get("photoUrl").getAsString()));
				item.add("sort", p.get("sort"));
				pictures.add(item);
			}
			JsonObject core = new JsonObject();
			core.addProperty("nickName", st.userById(a.get("userId").getAsString()).nickName);
			JsonObject data = new JsonObject();
			data.add("layoutId", a.get("layoutId"));
			data.add("musicId", a.get("musicId"));
			data.addProperty("coverUrl", photoCover(st, r, a));
			data.add("albumName", a.get("title"));
			data.add("albumDetail", a.get("describe"));
			data.add("showState", a.get("state"));
			data.add("userCoreInfo", core);
			data.add("pictures", pictures);
			return success(data);
		});

		s.userRoute("/tyjserver/userAlbum/deleteUserAlbum", r -> {
			JsonObject a = ownPhotoAlbum(st, r);
			if (a == null) {
				return state("illegal");
			}
			st.table("photoAlbums").remove(a);
			st.table("photos").removeIf(p -> p.get("albumId").getAsString().equals(id(a)));
			return state("success");
		});

		s.route("/tyjserver/userAlbum/getAllLayoutInfo", r -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("albumTemplates")) {
				JsonObject t = e.getAsJsonObject(), item = new JsonObject();
				item.add("layoutId", t.get("layoutId"));
				item.add("layoutName", t.get("layoutName"));
				item.addProperty("coverUrl", url(r, t.get("coverUrl").getAsString()));
				data.add(item);
			}
			return success(data);
		});

		s.userRoute("/tyjserver/userAlbum/useLayout", r -> {
			JsonObject a = ownPhotoAlbum(st, r);
			String layoutId = r.required("layoutId");
			if (a == null || find(list(s.seed.getAsJsonArray("albumTemplates")), "layoutId", layoutId) == null) {
				return state("illegal");
			}
			a.addProperty("layoutId", layoutId);
			return state("success");
		});

		s.userRoute("/tyjserver/userAlbum/updateMusicInfo", r -> {
			JsonObject a = ownPhotoAlbum(st, r);
			if (a == null || musicById(s, r.param("musicId")) == null) {
				return state("illegal");
			}
			a.addProperty("musicId", r.param("musicId"));
			return state("success");
		});

		s.userRoute("/tyjserver/userAlbum/saveUserAlbumInfo", r -> {
			JsonObject a = ownPhotoAlbum(st, r);
			String title = r.required("title");
			if (a == null || title == null) {
				return state("illegal");
			}
			a.addProperty("title", title);
			a.addProperty("describe", r.param("describe") == null ? "" : r.param("describe"));
			a.addProperty("state", "1".equals(r.param("albumState")) ? "1" : "0");
			return state("success");
		});

		s.userRoute("/tyjserver/userAlbum/uploadUserPhoto", r -> {
			JsonObject a = ownPhotoAlbum(st, r);
			if (a == null || r.files.isEmpty()) {
				return state("illegal");
			}
			JsonObject p = new JsonObject();
			p.addProperty("photoId", st.newId());
			p.addProperty("albumId", id(a));
			p.addProperty("photoUrl", st.saveUpload(r, r.files.get(0)));
			p.addProperty("sort", Home.number(r.param("Sort"), 1024));
			st.table("photos").add(p);
			return state("success");
		});

		s.userRoute("/tyjserver/userAlbum/delUserPhoto", r -> {
			JsonObject a = ownPhotoAlbum(st, r);
			if (a == null) {
				return state("illegal");
			}
			for (JsonElement id : JsonParser.parseString(r.param("photoIds")).getAsJsonArray()) {
				st.table("photos").removeIf(p -> p.get("albumId").getAsString().equals(id(a))
						&& p.get("photoId").getAsString().equals(id.getAsString()));
			}
			return state("success");
		});

		s.userRoute("/tyjserver/userAlbum/sortUserPhoto", r -> {
			for (JsonElement e : JsonParser.parseString(r.param("sortList")).getAsJsonArray()) {
				JsonObject p = find(st.table("photos"), "photoId", e.getAsJsonObject().get("photoId").getAsString());
				JsonObject a = p == null ? null : find(st.table("photoAlbums"), "albumId", p.get("albumId").getAsString());
				if (a == null || !a.get("userId").getAsString().equals(r.user().userId)) {
					return state("illegal");
				}
				p.addProperty("sort", e.getAsJsonObject().get("sort").getAsInt());
			}
			return state("success");
		});

		s.userRoute("/tyjserver/userAlbum/setAlbumCoverUrl", r -> {
			JsonObject a = ownPhotoAlbum(st, r);
			if (a == null || r.required("coverUrl") == null) {
				return state("illegal");
			}
			a.addProperty("coverUrl", r.param("coverUrl"));
			return state("success");
		});

		// the templates' pages (plainest form: title, description and the photos in order) and the album share page
		for (int i = 1; i <= 3; i++) {
			s.route("/tyjserver/swiper/photo_album_" + i + ".jsp", r -> {
				JsonObject a = find(st.table("photoAlbums"), "albumId", r.param("albumId"));
				if (a == null) {
					return null;
				}
				StringBuilder body = new StringBuilder();
				for (JsonObject p : photos(st, id(a))) {
					body.append("<img src=\"").append(url(r, p.get("photoUrl").getAsString())).append("\">");
				}
				JsonObject music = musicById(s, a.get("musicId").isJsonNull() ? null : a.get("musicId").getAsString());
				if (music != null) {
					body.append("<audio autoplay loop src=\"").append(url(r, MUSIC + music.get("musicId").getAsString() + ".wav")).append("\"></audio>");
				}
				return page(a.get("title").getAsString(), a.get("describe").getAsString(), body);
			});
		}
		s.route("/tyjserver/swiper/album.jsp", r -> {
			JsonObject a = find(st.table("albums"), "albumId", r.param("albumId"));
			if (a == null) {
				return null;
			}
			StringBuilder body = new StringBuilder();
			for (JsonObject p : pictures(st, a)) {
				Store.Work w = st.works.get(p.get("worksId").getAsString());
				body.append("<img src=\"").append(url(r, w == null ? DEFAULT_COVER : w.picture)).append("\">");
			}
			return page(a.get("title").getAsString(), a.get("describe").getAsString(), body);
		});
	}

	/** Other users of the seed with their public art albums and photo albums. */
	private static void seedUsers(StubServer s, Store st) {
		if (!s.seed.has("albumUsers")) {
			return;
		}
		for (JsonElement e : s.seed.getAsJsonArray("albumUsers")) {
			JsonObject seeded = e.getAsJsonObject();
			Store.User u = st.addUser(seeded.get("phone").getAsString(), seeded.get("password").getAsString(),
					seeded.get("nickName").getAsString());
			for (JsonElement ae : seeded.getAsJsonArray("albums")) {
				JsonObject sa = ae.getAsJsonObject();
				JsonObject a = new JsonObject();
				a.addProperty("albumId", st.newId());
				a.addProperty("userId", u.userId);
				a.add("title", sa.get("title"));
				a.add("describe", sa.get("describe"));
				a.add("label", new JsonArray());
				a.addProperty("showFlag", "1");
				a.add("musicId", sa.get("musicId"));
				a.addProperty("browseCount", 0);
				a.addProperty("created", System.currentTimeMillis());
				st.table("albums").add(a);
				for (JsonElement we : sa.getAsJsonArray("works")) {
					Store.Work w = new Store.Work();
					w.id = st.newId();
					w.userId = u.userId;
					w.name = we.getAsJsonObject().get("name").getAsString();
					w.picture = we.getAsJsonObject().get("picture").getAsString();
					w.width = "60";
					w.height = "80";
					w.stampState = "1";
					w.libClass = "sign";
					st.works.put(w.id, w);
					JsonObject p = new JsonObject();
					p.addProperty("pictureId", st.newId());
					p.addProperty("albumId", id(a));
					p.addProperty("userId", u.userId);
					p.addProperty("worksId", w.id);
					p.addProperty("browseCount", 0);
					p.addProperty("created", System.currentTimeMillis());
					st.table("albumPictures").add(p);
				}
			}
			for (JsonElement pe : seeded.getAsJsonArray("photoAlbums")) {
				JsonObject sp = pe.getAsJsonObject();
				JsonObject a = photoAlbum(st, u.userId, sp.get("title").getAsString(), sp.get("describe").getAsString());
				a.add("layoutId", sp.get("layoutId"));
				int sort = 1024;
				for (JsonElement photo : sp.getAsJsonArray("photos")) {
					JsonObject p = new JsonObject();
					p.addProperty("photoId", st.newId());
					p.addProperty("albumId", id(a));
					p.addProperty("photoUrl", photo.getAsString());
					p.addProperty("sort", sort += 1024);
					st.table("photos").add(p);
				}
			}
		}
	}

	private static void editAlbum(Store st, Request r, JsonObject a) {
		a.addProperty("title", r.required("title"));
		a.addProperty("describe", r.param("describe") == null ? "" : r.param("describe"));
		JsonArray labels = new JsonArray();
		for (String label : String.valueOf(r.param("label")).split("[,，\\s]+")) {
			if (!label.isEmpty() && !"null".equals(label)) {
				labels.add(label);
			}
		}
		a.add("label", labels);
		a.addProperty("showFlag", "0".equals(r.param("showFlag")) ? "0" : "1");
		if (r.param("musicId") != null) {
			a.addProperty("musicId", r.param("musicId"));
		}
		if (!r.files.isEmpty()) {
			a.addProperty("coverPath", st.saveUpload(r, r.files.get(0)));
		}
	}

	/** An album as the album lists show it: id, title, cover, number of pictures. */
	private static JsonObject albumItem(Store st, Request r, JsonObject a) {
		List<JsonObject> pictures = pictures(st, a);
		String cover = DEFAULT_COVER;
		if (a.has("coverPath")) {
			cover = a.get("coverPath").getAsString();
		} else if (!pictures.isEmpty() && st.works.get(pictures.get(0).get("worksId").getAsString()) != null) {
			cover = st.works.get(pictures.get(0).get("worksId").getAsString()).picture;
		}
		JsonObject item = new JsonObject();
		item.addProperty("albumId", id(a));
		item.add("title", a.get("title"));
		item.addProperty("coverPath", url(r, cover));
		item.addProperty("picturePages", String.valueOf(pictures.size()));
		return item;
	}

	private static JsonObject work(Request r, Store.Work w) {
		JsonObject o = new JsonObject();
		if (w == null) {
			return o;
		}
		o.addProperty("worksId", w.id);
		o.addProperty("worksName", w.name);
		o.addProperty("width", w.width);
		o.addProperty("height", w.height);
		o.addProperty("showPicture", url(r, w.picture));
		o.addProperty("viewPicture", url(r, w.picture));
		o.addProperty("firstClass", w.classify);
		o.addProperty("secondClass", w.classify);
		o.addProperty("thirdClass", w.classify);
		JsonObject found = new JsonObject();
		found.addProperty("time", String.valueOf(w.created));
		o.add("foundTime", found);
		o.addProperty("worksYear", year(w));
		return o;
	}

	/** The year a library work was made: its library day's, or its entry's. */
	private static String year(Store.Work w) {
		if (w.day != null && w.day.length() >= 4) {
			return w.day.substring(0, 4);
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(w.created);
		return String.valueOf(c.get(Calendar.YEAR));
	}

	private static List<JsonObject> pictures(Store st, JsonObject a) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : st.table("albumPictures")) {
			if (p.get("albumId").getAsString().equals(id(a))) {
				out.add(p);
			}
		}
		return out;
	}

	private static JsonObject pictureOf(Store st, JsonObject a, String worksId) {
		return find(pictures(st, a), "worksId", worksId);
	}

	private static JsonObject photoAlbum(Store st, String userId, String title, String describe) {
		JsonObject a = new JsonObject();
		a.addProperty("albumId", st.newId());
		a.addProperty("userId", userId);
		a.addProperty("title", title);
		a.addProperty("describe", describe == null ? "" : describe);
		a.addProperty("state", "0");
		a.addProperty("layoutId", "20160000");
		a.add("musicId", null);
		a.addProperty("created", System.currentTimeMillis());
		st.table("photoAlbums").add(a);
		return a;
	}

	/** The caller's own photo album named by albumId, or null. */
	private static JsonObject ownPhotoAlbum(Store st, Request r) {
		JsonObject a = find(st.table("photoAlbums"), "albumId", r.param("albumId"));
		return a != null && a.get("userId").getAsString().equals(r.user().userId) ? a : null;
	}

	/** A photo album's photos by their sort. */
	private static List<JsonObject> photos(Store st, String albumId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : st.table("photos")) {
			if (p.get("albumId").getAsString().equals(albumId)) {
				out.add(p);
			}
		}
		out.sort(Comparator.comparingInt(p -> p.get("sort").getAsInt()));
		return out;
	}

	private static String photoCover(Store st, Request r, JsonObject a) {
		if (a.has("coverUrl")) {
			return url(r, a.get("coverUrl").getAsString());
		}
		List<JsonObject> photos = photos(st, id(a));
		return url(r, photos.isEmpty() ? DEFAULT_COVER : photos.get(0).get("photoUrl").getAsString());
	}

	private static JsonObject musicById(StubServer s, String musicId) {
		return musicId == null ? null : find(list(s.seed.getAsJsonArray("albumMusic")), "musicId", musicId);
	}

	private static String id(JsonObject a) {
		return a.get("albumId").getAsString();
	}

	private static List<JsonObject> list(JsonArray array) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : array) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	static List<JsonObject> mineOf(List<JsonObject> rows, String userId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : rows) {
			if (o.get("userId").getAsString().equals(userId)) {
				out.add(o);
			}
		}
		return out;
	}

	static JsonObject find(List<JsonObject> rows, String key, String value) {
		if (value == null) {
			return null;
		}
		for (JsonObject o : rows) {
			if (o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString())) {
				return o;
			}
		}
		return null;
	}

	/** The seed's album tracks, with the name and the address under the keys each list's callers read. */
	private static JsonArray tracks(StubServer s, Request r, String nameKey, String urlKey) {
		JsonArray data = new JsonArray();
		for (JsonElement e : s.seed.getAsJsonArray("albumMusic")) {
			JsonObject m = e.getAsJsonObject(), item = new JsonObject();
			item.add("musicClass", m.get("musicClass"));
			item.add("musicId", m.get("musicId"));
			item.add(nameKey, m.get("name"));
			item.addProperty(urlKey, url(r, MUSIC + m.get("musicId").getAsString() + ".wav"));
			data.add(item);
		}
		return data;
	}

	private static byte[] page(String title, String describe, StringBuilder body) {
		// javacall: the app hands the page the viewer's account after loading; the plain pages need nothing of it
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
				+ "<script>function javacall(phone, password, imei) {}</script></head><body><h1>"
				+ title + "</h1><p>" + describe + "</p>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A short tone (half a second, 8 kHz, 8-bit mono WAV). */
	private static byte[] wav(int hz) {
		int n = 4000;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		int32(out, 36 + n);
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		int32(out, 16);
		out.write(1);
		out.write(0);
		out.write(1);
		out.write(0);
		int32(out, 8000);
		int32(out, 8000);
		out.write(1);
		out.write(0);
		out.write(8);
		out.write(0);
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		int32(out, n);
		for (int i = 0; i < n; i++) {
			out.write((int) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
		}
		return out.toByteArray();
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		for (int i = 0; i < 4; i++) {
			out.write(v >> (8 * i) & 0xff);
		}
	}
}
