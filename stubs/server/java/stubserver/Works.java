package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Home.number;
import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/**
 * Work sets and works endpoints (sets, works, works library, comments, likes, collections).
 * Marks: "likeWork", "collectWork", "collectSet", "likeWorkComment"; follows: "follow". Comments on works are rows
 * of table "workComments" ({commentId, worksId, userId, content, time, fatherId}). The works library holds the
 * works an operator's signing devices (libClass "sign") and certification tags ("identity") make for a user: there
 * are no such devices here, so a user's library is filled once from the seed's "worksLibrary" template.
 */
final class Works {

	private Works() {
	}

	static void register(StubServer s) {
		Store st = s.store;
		JsonObject seed = s.seed.getAsJsonObject("worksSeed");
		seedArtist(st, seed);

		// own sets without userId (signed in); another user's open sets with userId
		s.route("/tyjserver/workset/sets", r -> {
			Store.User me = r.user();
			String owner = r.required("userId");
			if (owner == null && me == null) {
				return state("noLogin");
			}
			if (owner == null) {
				owner = me.userId;
			}
			boolean own = me != null && owner.equals(me.userId);
			List<JsonObject> all = new ArrayList<>();
			for (Store.WorksSet set : st.sets.values()) {
				if (set.userId.equals(owner) && (own || set.open)) {
					all.add(0, setJson(r, st, set));
				}
			}
			JsonObject data = Home.page(r, all, "sets", 10);
			return success(data);
		});

		s.userRoute("/tyjserver/workset/create", r -> {
			String name = r.required("name");
			if (name == null) {
				return state("illegal");
			}
			Store.WorksSet set = new Store.WorksSet();
			set.id = st.newId();
			set.userId = r.user().userId;
			set.name = name;
			set.open = !"0".equals(r.param("isOpen"));
			st.sets.put(set.id, set);
			JsonObject data = new JsonObject();
			data.addProperty("id", Integer.parseInt(set.id));
			return success(data);
		});

		s.route("/tyjserver/workset/setinfo", r -> {
			Store.WorksSet set = st.sets.get(String.valueOf(r.param("setId")));
			if (set == null) {
				return state("illegal");
			}
			Store.User owner = st.userById(set.userId);
			JsonObject data = new JsonObject();
			data.addProperty("name", set.name);
			data.addProperty("nickName", owner == null ? null : owner.nickName);
			data.addProperty("coverPath", url(r, cover(st, set)));
			data.addProperty("state", set.open ? "1" : "0");
			return success(data);
		});

		s.userRoute("/tyjserver/workset/update", r -> {
			Store.WorksSet set = ownSet(st, r);
			if (set == null) {
				return state("illegal");
			}
			String name = r.required("name"), coverId = r.required("coverId"), isOpen = r.required("isOpen");
			if (coverId != null && !set.workIds.contains(coverId)) {
				return state("illegal");
			}
			if (name != null) {
				set.name = name;
			}
			if (coverId != null) {
				set.coverWorkId = coverId;
			}
			if (isOpen != null) {
				set.open = !"0".equals(isOpen);
			}
			JsonObject data = new JsonObject();
			data.addProperty("id", Integer.parseInt(set.id));
			return success(data);
		});

		// the works published into the set leave with it; library works stay in the library
		s.userRoute("/tyjserver/workset/delete", r -> {
			Store.WorksSet set = ownSet(st, r);
			if (set == null) {
				return state("fail");
			}
			st.sets.remove(set.id);
			for (String id : set.workIds) {
				Store.Work w = st.works.get(id);
				if (w != null && w.libClass == null) {
					st.works.remove(id);
				}
			}
			return state("success");
		});

		s.userRoute("/tyjserver/workset/add", r -> {
			Store.WorksSet set = ownSet(st, r);
			if (set == null) {
				return state("fail");
			}
			JsonArray ids;
			try {
				ids = JsonParser.parseString(String.valueOf(r.param("worksIds"))).getAsJsonArray();
			} catch (RuntimeException e) {
				return state("illegal");
			}
			for (JsonElement e : ids) {
				Store.Work w = st.works.get(e.getAsString());
				if (w == null || !w.userId.equals(set.userId)) {
					return state("illegal");
				}
			}
			for (JsonElement e : ids) {
				if (!set.workIds.contains(e.getAsString())) {
					set.workIds.add(e.getAsString());
				}
			}
			return state("success");
		});

		s.route("/tyjserver/workset/works", r -> {
			Store.WorksSet set = st.sets.get(String.valueOf(r.param("setId")));
			Store.User me = r.user();
			if (set == null || !set.open && (me == null || !me.userId.equals(set.userId))) {
				return state("illegal");
			}
			List<JsonObject> all = new ArrayList<>();
			for (String id : set.workIds) {
				Store.Work w = st.works.get(id);
				if (w != null) {
					JsonObject o = new JsonObject();
					o.addProperty("id", Integer.parseInt(w.id));
					o.addProperty("imgUrl", url(r, w.picture));
					o.addProperty("name", w.name);
					o.addProperty("classify", w.classify);
					o.addProperty("stampState", w.stampState);
					all.add(0, o);
				}
			}
			JsonObject data = Home.page(r, all, "works", 10);
			data.addProperty("isCollect", me != null && st.has("collectSet", me.userId, set.id));
			return success(data);
		});

		s.userRoute("/tyjserver/workset/collSet", r -> {
			Store.WorksSet set = st.sets.get(String.valueOf(r.param("id")));
			if (set == null) {
				return state("illegal");
			}
			return collect(st, r, "collectSet", set.id, set.userId, "收藏了你的作品集《" + set.name + "》");
		});

		s.userRoute("/tyjserver/workset/publish", r -> {
			Store.WorksSet set = ownSet(st, r);
			String name = r.required("name");
			Request.Upload image = file(r);
			if (set == null || name == null || image == null) {
				return state("illegal");
			}
			Store.Work w = new Store.Work();
			w.id = st.newId();
			w.userId = set.userId;
			w.setId = set.id;
			w.name = name;
			w.picture = st.saveUpload(r, image);
			fields(w, r);
			st.works.put(w.id, w);
			set.workIds.add(w.id);
			JsonObject data = new JsonObject();
			data.addProperty("worksId", Integer.parseInt(w.id));
			return success(data);
		});

		s.userRoute("/tyjserver/workset/upload", r -> {
			Store.Work w = ownWork(st, r, "worksId");
			Request.Upload image = file(r);
			if (w == null || image == null) {
				return state("illegal");
			}
			w.details.put(st.newId(), st.saveUpload(r, image));
			return state("success");
		});

		// a stamped work keeps its main picture and its described fields: only details change
		s.userRoute("/tyjserver/workset/edit", r -> {
			Store.Work w = ownWork(st, r, "worksId");
			if (w == null) {
				return state("illegal");
			}
			for (String id : String.valueOf(r.param("delPicIds")).replaceAll("[\\[\\]\\s]", "").split(",")) {
				w.details.remove(id);
			}
			if (!"1".equals(w.stampState)) {
				if (r.required("name") != null) {
					w.name = r.required("name");
				}
				fields(w, r);
				Request.Upload image = file(r);
				if (image != null) {
					w.picture = st.saveUpload(r, image);
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("worksId", Integer.parseInt(w.id));
			return success(data);
		});

		s.route("/tyjserver/workset/detail", r -> {
			Store.Work w = st.works.get(String.valueOf(r.param("worksId")));
			if (w == null) {
				return state("illegal");
			}
			w.views++;
			Store.User me = r.user(), owner = st.userById(w.userId);
			String myId = me == null ? null : me.userId;
			JsonObject data = new JsonObject();
			data.addProperty("name", w.name);
			data.addProperty("stampState", w.stampState);
			data.addProperty("viewedNum", w.views);
			data.addProperty("author", w.author);
			data.addProperty("classify", w.classify);
			data.addProperty("height", w.height);
			data.addProperty("width", w.width);
			data.addProperty("description", w.description);
			data.addProperty("isLike", myId != null && st.has("likeWork", myId, w.id));
			data.addProperty("isCollect", myId != null && st.has("collectWork", myId, w.id));
			data.addProperty("portrait", url(r, owner.portrait));
			data.addProperty("nickName", owner.nickName);
			int count = 0;
			for (Store.Work other : st.works.values()) {
				if (other.userId.equals(w.userId) && other.libClass == null) {
					count++;
				}
			}
			data.addProperty("worksCount", count);
			data.addProperty("fansNum", st.markers("follow", w.userId).size());
			data.addProperty("userId", w.userId);
			data.addProperty("isAttention", relation(st, myId, w.userId));
			data.addProperty("imgUrl", url(r, w.picture));
			JsonObject added = new JsonObject();
			added.addProperty("time", w.created);
			data.add("addDate", added);
			JsonArray details = new JsonArray();
			for (Map.Entry<String, String> d : w.details.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("imgId", Integer.parseInt(d.getKey()));
				o.addProperty("imgUrl", url(r, d.getValue()));
				details.add(o);
			}
			data.add("detailImg", details);
			return success(data);
		});

		// the work leaves its set and every set it was added to
		s.userRoute("/tyjserver/workset/delForSet", r -> {
			Store.Work w = ownWork(st, r, "setId");
			if (w == null) {
				return state("fail");
			}
			st.works.remove(w.id);
			for (Store.WorksSet set : st.sets.values()) {
				set.workIds.remove(w.id);
				if (w.id.equals(set.coverWorkId)) {
					set.coverWorkId = null;
				}
			}
			return state("success");
		});

		s.userRoute("/tyjserver/workset/collForSet", r -> {
			Store.Work w = st.works.get(String.valueOf(r.param("id")));
			if (w == null) {
				return state("illegal");
			}
			return collect(st, r, "collectWork", w.id, w.userId, "收藏了你的作品《" + w.name + "》");
		});

		s.userRoute("/tyjserver/workset/zanForSet", r -> {
			Store.Work w = st.works.get(String.valueOf(r.param("id")));
			if (w == null) {
				return state("illegal");
			}
			boolean on = st.toggle("likeWork", r.user().userId, w.id);
			if (on) {
				st.notify(w.userId, r.user().userId, "like", w.id, "赞了你的作品《" + w.name + "》");
			}
			return state(on ? "sucLike" : "sucLikeCancle");
		});

		s.route("/tyjserver/workset/wLikedUsers", r -> {
			Store.Work w = st.works.get(String.valueOf(r.param("worksForSetId")));
			if (w == null) {
				return state("illegal");
			}
			Store.User me = r.user();
			List<JsonObject> all = new ArrayList<>();
			for (String id : st.markers("likeWork", w.id)) {
				Store.User u = st.userById(id);
				JsonObject o = new JsonObject();
				o.addProperty("userId", u.userId);
				o.addProperty("portrait", url(r, u.portrait));
				o.addProperty("nickName", u.nickName);
				o.addProperty("signature", u.signature);
				o.addProperty("relation", relation(st, me == null ? null : me.userId, u.userId));
				all.add(0, o);
			}
			return success(Home.page(r, all, "likedUsers", 20));
		});

		// comments, newest first, each reply below the comment list as its own row (cLevel 2)
		s.route("/tyjserver/workset/comment", r -> {
			String worksId = String.valueOf(r.param("worksForSetId"));
			if (!st.works.containsKey(worksId)) {
				return state("illegal");
			}
			Store.User me = r.user();
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject c : st.table("workComments")) {
				if (c.get("worksId").getAsString().equals(worksId)) {
					all.add(0, commentJson(r, st, c, me));
				}
			}
			if (all.isEmpty()) {
				return state("none");
			}
			JsonObject data = Home.page(r, all, "comments", 20);
			data.addProperty("pageCount", data.get("pageCount").getAsString());
			return success(data);
		});

		s.userRoute("/tyjserver/workset/addComment", r -> addComment(st, r, null));

		s.userRoute("/tyjserver/workset/rePlyComment", r -> {
			JsonObject father = comment(st, r.param("fathCommId"));
			return father == null ? state("illegal") : addComment(st, r, father);
		});

		s.userRoute("/tyjserver/workset/delComment", r -> {
			JsonObject c = comment(st, r.param("commId"));
			if (c == null) {
				return state("illegal");
			}
			Store.Work w = st.works.get(c.get("worksId").getAsString());
			String me = r.user().userId;
			if (!me.equals(c.get("userId").getAsString()) && (w == null || !me.equals(w.userId))) {
				return state("fail");
			}
			st.table("workComments").remove(c);
			return state("success");
		});

		s.userRoute("/tyjserver/workset/zanComment", r -> {
			JsonObject c = comment(st, r.param("id"));
			if (c == null) {
				return state("illegal");
			}
			return state(st.toggle("likeWorkComment", r.user().userId, c.get("commentId").getAsString()) ? "sucLike" : "sucLikeCancle");
		});

		// the shared follow mark (art circle, discover, me and works call this same path): the art circle answers it
		if (!s.routed("/tyjserver/appUser/addFriend")) {
			s.userRoute("/tyjserver/appUser/addFriend", r -> {
				Store.User other = st.userById(String.valueOf(r.param("userId")));
				if (other == null) {
					return state("none");
				}
				if (other.userId.equals(r.user().userId)) {
					return state("fail");
				}
				boolean on = st.toggle("follow", r.user().userId, other.userId);
				if (on) {
					st.notify(other.userId, r.user().userId, "follow", r.user().userId, "关注了你");
				}
				return state(on ? "sucFoc" : "sucFocCancle");
			});
		}

		// the works library
		s.userRoute("/tyjserver/wrt/getWrtCount", r -> {
			JsonObject data = new JsonObject();
			data.addProperty("count", library(st, seed, r.user(), null).size());
			return success(data);
		});

		s.userRoute("/tyjserver/workset/getOwnWorksLibInfo", r -> {
			int libClass = number(r.param("worksLibClass"), 0) % 2;
			List<Store.Work> works = filter(library(st, seed, r.user(), libClass == 0 ? "sign" : "identity"), r);
			Map<String, List<Store.Work>> days = new LinkedHashMap<>();
			for (Store.Work w : works) {
				days.computeIfAbsent(w.day, k -> new ArrayList<>()).add(w);
			}
			// pages over days, so that a day is never split between two pages
			List<String> dayList = new ArrayList<>(days.keySet());
			int pageSize = number(r.param("pageSize"), 12), page = number(r.param("page"), 1);
			JsonArray groups = new JsonArray();
			JsonObject groupWorks = new JsonObject();
			for (String day : Home.page(dayList, page, pageSize)) {
				JsonObject g = new JsonObject();
				g.addProperty(libClass == 0 ? "foundTime" : "visitTime", day);
				g.addProperty("count", days.get(day).size());
				groups.add(g);
				JsonArray list = new JsonArray();
				for (Store.Work w : days.get(day)) {
					list.add(libraryJson(r, w, false));
				}
				groupWorks.add(day, list);
			}
			JsonObject data = new JsonObject();
			data.addProperty("page", page);
			data.addProperty("count", works.size());
			data.addProperty("pageCount", (dayList.size() + pageSize - 1) / pageSize);
			data.add("groupInfo", groups);
			data.add("groupWorksInfo", groupWorks);
			return success(data);
		});

		s.userRoute("/tyjserver/workset/getOwnWorksLibInfoByDay", r -> {
			int libClass = number(r.param("worksLibClass"), 0) % 2;
			List<JsonObject> all = new ArrayList<>();
			for (Store.Work w : filter(library(st, seed, r.user(), libClass == 0 ? "sign" : "identity"), r)) {
				if (w.day.equals(r.param("foundTime"))) {
					all.add(libraryJson(r, w, true));
				}
			}
			return success(Home.page(r, all, "groupInfo", 18));
		});

		s.route("/tyjserver/wrt/getWrtInfo", r -> {
			JsonObject tagged = Discover.wrtInfo(st, r);
			if (tagged != null) {
				return tagged; // a tagged artwork: its certificate as the tag and pay screens read it
			}
			Store.Work w = st.works.get(String.valueOf(r.param("worksId")));
			if (w == null) {
				return state("illegal");
			}
			Store.User me = r.user(), owner = st.userById(w.userId);
			JsonObject info = new JsonObject();
			info.addProperty("worksName", w.name);
			info.addProperty("firstClass", w.firstClass);
			info.addProperty("thirdClass", w.thirdClass);
			info.addProperty("height", w.height);
			info.addProperty("width", w.width);
			info.addProperty("authorName", w.author);
			info.addProperty("textDescription", w.description);
			info.addProperty("viewPicture", url(r, w.picture));
			info.addProperty("showPicture", url(r, w.picture));
			info.addProperty("portrait", url(r, owner.portrait));
			info.addProperty("authorId", w.userId);
			JsonObject data = new JsonObject();
			data.add("worksInfo", info);
			data.addProperty("isAuthor", me != null && me.userId.equals(w.userId));
			data.addProperty("hasAuthorInfo", w.author != null);
			return success(data);
		});
	}

	/** Collects or un-collects another user's set or work (mark kind); the owner hears of a collect. */
	private static JsonObject collect(Store st, Request r, String kind, String id, String ownerId, String text) {
		if (ownerId.equals(r.user().userId)) {
			return state("fail");
		}
		boolean on = st.toggle(kind, r.user().userId, id);
		if (on) {
			st.notify(ownerId, r.user().userId, "collect", id, text);
		}
		return state(on ? "sucColl" : "sucCollCancle");
	}

	/** The seed's artist: a user with public sets and works (one of them promoted on the splash, banner class 5). */
	private static void seedArtist(Store st, JsonObject seed) {
		JsonObject artist = seed.getAsJsonObject("artist");
		Store.User u = st.addUser(artist.get("phone").getAsString(), artist.get("password").getAsString(), artist.get("nickName").getAsString());
		u.portrait = artist.get("portrait").getAsString();
		u.signature = artist.get("signature").getAsString();
		u.artistState = "1";
		for (JsonElement e : seed.getAsJsonArray("sets")) {
			JsonObject o = e.getAsJsonObject();
			Store.WorksSet set = new Store.WorksSet();
			set.id = o.get("id").getAsString();
			set.userId = u.userId;
			set.name = o.get("name").getAsString();
			st.sets.put(set.id, set);
			for (JsonElement we : o.getAsJsonArray("works")) {
				Store.Work w = work(we.getAsJsonObject(), u.userId);
				w.id = w.id == null ? st.newId() : w.id;
				w.setId = set.id;
				st.works.put(w.id, w);
				set.workIds.add(w.id);
			}
		}
	}

	private static Store.Work work(JsonObject o, String userId) {
		Store.Work w = new Store.Work();
		w.id = o.has("id") ? o.get("id").getAsString() : null;
		w.userId = userId;
		for (String key : new String[] {"name", "author", "classify", "description", "picture", "height", "width", "firstClass", "thirdClass"}) {
			String v = o.has(key) ? o.get(key).getAsString() : null;
			switch (key) {
				case "name": w.name = v; break;
				case "author": w.author = v; break;
				case "classify": w.classify = v; break;
				case "description": w.description = v; break;
				case "picture": w.picture = v; break;
				case "height": w.height = v; break;
				case "width": w.width = v; break;
				case "firstClass": w.firstClass = v; break;
				default: w.thirdClass = v; break;
			}
		}
		return w;
	}

	/**
	 * A user's library works of a class (all with null), newest day first. Filled once from the seed template: the
	 * signing devices and certification tags that make them are an operator's.
	 */
	static List<Store.Work> library(Store st, JsonObject seed, Store.User u, String libClass) {
		List<Store.Work> out = new ArrayList<>();
		boolean seeded = false;
		for (JsonObject row : st.table("worksLibrarySeeded")) {
			seeded |= row.get("userId").getAsString().equals(u.userId);
		}
		if (!seeded) {
			JsonObject row = new JsonObject();
			row.addProperty("userId", u.userId);
			st.table("worksLibrarySeeded").add(row);
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			for (JsonElement e : seed.getAsJsonArray("worksLibrary")) {
				JsonObject o = e.getAsJsonObject();
				Store.Work w = work(o, u.userId);
				w.id = st.newId();
				w.author = u.nickName;
				w.libClass = o.get("libClass").getAsString();
				w.stampState = "sign".equals(w.libClass) ? "1" : "0";
				w.created = System.currentTimeMillis() - o.get("daysAgo").getAsLong() * 86400000L;
				w.day = day.format(new Date(w.created));
				st.works.put(w.id, w);
			}
		}
		for (Store.Work w : st.works.values()) {
			if (w.userId.equals(u.userId) && w.libClass != null && (libClass == null || libClass.equals(w.libClass))) {
				out.add(w);
			}
		}
		out.sort((a, b) -> b.day.compareTo(a.day));
		return out;
	}

	/** The works that match the filter's firstClass / thirdClass (JSON-array text; empty for all). */
	static List<Store.Work> filter(List<Store.Work> works, Request r) {
		List<String> first = codes(r.param("firstClass")), third = codes(r.param("thirdClass"));
		List<Store.Work> out = new ArrayList<>();
		for (Store.Work w : works) {
			if ((first.isEmpty() || first.contains(w.firstClass)) && (third.isEmpty() || third.contains(w.thirdClass))) {
				out.add(w);
			}
		}
		return out;
	}

	private static List<String> codes(String text) {
		List<String> out = new ArrayList<>();
		try {
			for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
				if (!e.getAsString().isEmpty()) {
					out.add(e.getAsString());
				}
			}
		} catch (RuntimeException e) {
			// "" or no filter
		}
		return out;
	}

	private static JsonObject libraryJson(Request r, Store.Work w, boolean classes) {
		JsonObject o = new JsonObject();
		o.addProperty("worksId", w.id);
		o.addProperty("viewPicture", url(r, w.picture));
		o.addProperty("worksName", w.name);
		o.addProperty("stale", false);
		if (classes) {
			o.addProperty("firstClass", w.firstClass);
			o.addProperty("thirdClass", w.thirdClass);
		}
		return o;
	}

	private static JsonObject setJson(Request r, Store st, Store.WorksSet set) {
		JsonObject o = new JsonObject();
		o.addProperty("setId", Integer.parseInt(set.id));
		o.addProperty("name", set.name);
		o.addProperty("worksNum", set.workIds.size());
		o.addProperty("showState", set.open ? "1" : "0");
		o.addProperty("state", set.open ? "1" : "0");
		o.addProperty("userId", set.userId);
		o.addProperty("coverPath", url(r, cover(st, set)));
		JsonObject created = new JsonObject();
		created.addProperty("time", set.created);
		o.add("createDate", created);
		return o;
	}

	/** A set's cover: the work chosen as cover, else its first work; null for an empty set. */
	static String cover(Store st, Store.WorksSet set) {
		Store.Work w = set.coverWorkId == null ? null : st.works.get(set.coverWorkId);
		if (w == null && !set.workIds.isEmpty()) {
			w = st.works.get(set.workIds.get(0));
		}
		return w == null ? null : w.picture;
	}

	/** "friend", "focus" (the viewer follows), "fans" (follows the viewer) or "noRelation". */
	static String relation(Store st, String viewer, String other) {
		if (viewer == null) {
			return "noRelation";
		}
		boolean focus = st.has("follow", viewer, other), fans = st.has("follow", other, viewer);
		return focus && fans ? "friend" : focus ? "focus" : fans ? "fans" : "noRelation";
	}

	private static Store.WorksSet ownSet(Store st, Request r) {
		Store.WorksSet set = st.sets.get(String.valueOf(r.param("setId")));
		return set != null && set.userId.equals(r.user().userId) ? set : null;
	}

	private static Store.Work ownWork(Store st, Request r, String param) {
		Store.Work w = st.works.get(String.valueOf(r.param(param)));
		return w != null && w.userId.equals(r.user().userId) ? w : null;
	}

	private static Request.Upload file(Request r) {
		for (Request.Upload f : r.files) {
			if ("viewImage".equals(f.field) && f.bytes.length > 0) {
				return f;
			}
		}
		return null;
	}

	/** The described fields a publish or an edit sends (those not sent stay). */
	private static void fields(Store.Work w, Request r) {
		if (r.param("author") != null) {
			w.author = r.param("author");
		}
		if (r.param("classify") != null) {
			w.classify = r.param("classify");
		}
		if (r.param("description") != null) {
			w.description = r.param("description");
		}
		if (r.param("height") != null) {
			w.height = r.param("height");
		}
		if (r.param("width") != null) {
			w.width = r.param("width");
		}
	}

	private static JsonObject comment(Store st, String id) {
		for (JsonObject c : st.table("workComments")) {
			if (c.get("commentId").getAsString().equals(String.valueOf(id))) {
				return c;
			}
		}
		return null;
	}

	private static JsonObject addComment(Store st, Request r, JsonObject father) {
		Store.Work w = st.works.get(String.valueOf(r.param("worksForSetId")));
		String content = r.required("content");
		if (w == null || content == null) {
			return state("illegal");
		}
		JsonObject c = new JsonObject();
		c.addProperty("commentId", st.newId());
		c.addProperty("worksId", w.id);
		c.addProperty("userId", r.user().userId);
		c.addProperty("content", content);
		c.addProperty("time", System.currentTimeMillis());
		c.addProperty("fatherId", father == null ? null : father.get("commentId").getAsString());
		st.table("workComments").add(c);
		st.notify(w.userId, r.user().userId, "comment", w.id, content);
		if (father != null) {
			st.notify(father.get("userId").getAsString(), r.user().userId, "comment", w.id, content);
		}
		JsonObject data = new JsonObject();
		data.addProperty("comId", c.get("commentId").getAsString());
		return success(data);
	}

	private static JsonObject commentJson(Request r, Store st, JsonObject c, Store.User me) {
		Store.User u = st.userById(c.get("userId").getAsString());
		String id = c.get("commentId").getAsString();
		JsonObject o = new JsonObject();
		o.addProperty("commentId", id);
		o.addProperty("cUserId", u.userId);
		o.addProperty("cUserNickName", u.nickName);
		o.addProperty("cUserPortrait", url(r, u.portrait));
		o.addProperty("content", c.get("content").getAsString());
		o.addProperty("likeState", me != null && st.has("likeWorkComment", me.userId, id) ? "liked" : "noLiked");
		o.addProperty("likesNum", String.valueOf(st.markers("likeWorkComment", id).size()));
		JsonObject date = new JsonObject();
		date.addProperty("time", c.get("time").getAsLong());
		o.add("cDate", date);
		JsonObject father = c.get("fatherId").isJsonNull() ? null : comment(st, c.get("fatherId").getAsString());
		o.addProperty("cLevel", father == null ? "1" : "2");
		if (father != null) {
			Store.User fu = st.userById(father.get("userId").getAsString());
			o.addProperty("fuNickName", fu.nickName);
			o.addProperty("fnUserId", fu.userId);
		}
		return o;
	}
}
