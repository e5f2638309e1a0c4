/*
 * Registers the art-circle HTTP routes on the server and answers them from in-memory Store tables
 * of JSON rows and from marks such as likePost and follow. register first seeds users, works sets,
 * posts and follows from the seed's artCircle object, then binds each path to a lambda. post
 * inserts a new post before the first row whose time is not newer than its own, which keeps
 * artPosts newest first. page and paged cut a list into pages through Home.page and rename the
 * list key for each endpoint. Art notifications are the like and comment notices whose target post
 * still exists, and listing their detail marks them read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static stubserver.Home.number;
import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/**
 * Art circle and attention endpoints (posts, likes, comments, follows, notifications, search).
 * Posts are st.table("artPosts") rows {id, userId, content, pictures (server addresses), sizes, time}; comments
 * st.table("artComments") {id, postId, userId, content, time, fatherId}; reports st.table("artReports"); usage
 * records st.table("behaviorRecords"); profile visits st.table("visits"); likes mark "likePost"; follows mark
 * "follow"; answers to friend recommendations marks "recommend" / "recommendNo". The art-circle notifications
 * are the notices of kinds "like" and "comment" whose target is a post.
 */
final class ArtCircle {

	private ArtCircle() {
	}

	static void register(StubServer s) {
		Store st = s.store;
		seed(st, s.seed.getAsJsonObject("artCircle"));
		List<JsonObject> posts = st.table("artPosts"), comments = st.table("artComments");

		s.route("/tyjserver/artc/blog", r -> page(r, r.param("pageSize"), posts, p -> true, p -> blog(st, r, p)));

		s.route("/tyjserver/artc/blogByUser", r -> {
			String userId = String.valueOf(r.param("userId"));
			return page(r, r.param("pageSize"), posts, p -> p.get("userId").getAsString().equals(userId), p -> blog(st, r, p));
		});

		s.route("/tyjserver/artc/aBlog", r -> {
			JsonObject p = row(posts, r.param("blogId"));
			if (p == null) {
				return state("fail");
			}
			JsonObject data = blog(st, r, p);
			for (String key : new String[] {"identity", "hobbies", "blogPath"}) {
				data.addProperty(key, data.get(key).isJsonNull() ? null : data.get(key).toString());
			}
			return success(data);
		});

		s.userRoute("/tyjserver/artc/like", r -> {
			JsonObject p = row(posts, r.param("blogId"));
			if (p == null) {
				return state("illegal");
			}
			String me = r.user().userId, id = p.get("id").getAsString();
			if (st.toggle("likePost", me, id)) {
				st.notify(p.get("userId").getAsString(), me, "like", id, null);
				return state("sucLike");
			}
			return state("sucLikeCancle");
		});

		// the liker avatars of the detail (up to pageSize) and the paged likers list
		s.route("/tyjserver/artc/liker", r -> {
			List<String> likers = likers(st, r.param("blogId"));
			JsonArray list = new JsonArray();
			for (String id : likers.subList(0, Math.min(likers.size(), number(r.param("pageSize"), 10)))) {
				list.add(person(st, r, id));
			}
			JsonObject data = new JsonObject();
			data.add("liker", list);
			return success(data);
		});

		s.route("/tyjserver/artc/likeUser", r -> {
			JsonObject data = paged(r, r.param("pageSize"), likers(st, r.param("blogId")), id -> person(st, r, id));
			data.add("liker", data.remove("list"));
			return success(data);
		});

		// newest first, so that a comment just sent heads the first page
		s.route("/tyjserver/artc/getComments", r -> {
			String postId = String.valueOf(r.param("blogId"));
			List<JsonObject> newestFirst = new ArrayList<>(comments);
			java.util.Collections.reverse(newestFirst);
			JsonObject answer = page(r, r.param("pageSize"), newestFirst,
					c -> c.get("postId").getAsString().equals(postId), c -> comment(st, r, c));
			JsonObject data = answer.getAsJsonObject("data");
			data.add("comments", data.remove("blogs"));
			return answer;
		});

		// a comment on a post (blogId) or a reply to a comment (commentId)
		s.userRoute("/tyjserver/artc/comment", r -> {
			String content = r.required("content");
			if (content == null) {
				return state("illegal");
			}
			JsonObject father = r.param("commentId") == null ? null : row(comments, r.param("commentId"));
			JsonObject p = row(posts, father != null ? father.get("postId").getAsString() : r.param("blogId"));
			if (p == null) {
				return state("none");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", st.newId());
			c.addProperty("postId", p.get("id").getAsString());
			c.addProperty("userId", r.user().userId);
			c.addProperty("content", content);
			c.addProperty("time", System.currentTimeMillis());
			c.addProperty("fatherId", father == null ? null : father.get("id").getAsString());
			comments.add(c);
			st.notify(p.get("userId").getAsString(), r.user().userId, "comment", p.get("id").getAsString(), content);
			if (father != null && !father.get("userId").getAsString().equals(p.get("userId").getAsString())) {
				st.notify(father.get("userId").getAsString(), r.user().userId, "comment", p.get("id").getAsString(), content);
			}
			return state("success");
		});

		s.userRoute("/tyjserver/artc/delComment", r -> {
			JsonObject c = row(comments, r.param("commentId"));
			if (c == null || !c.get("userId").getAsString().equals(r.user().userId)) {
				return state("fail");
			}
			comments.remove(c);
			return state("success");
		});

		s.userRoute("/tyjserver/artc/report", r -> {
			if (row(posts, r.param("blogId")) == null) {
				return state("none");
			}
			JsonObject report = new JsonObject();
			report.addProperty("id", st.newId());
			report.addProperty("postId", r.param("blogId"));
			report.addProperty("userId", r.user().userId);
			report.addProperty("reportType", r.param("reportType"));
			report.addProperty("time", System.currentTimeMillis());
			st.table("artReports").add(report);
			return state("success");
		});

		s.userRoute("/tyjserver/artc/delBlog", r -> {
			JsonObject p = row(posts, r.param("blogId"));
			if (p == null || !p.get("userId").getAsString().equals(r.user().userId)) {
				return state("fail");
			}
			posts.remove(p);
			comments.removeIf(c -> c.get("postId").getAsString().equals(p.get("id").getAsString()));
			return state("success");
		});

		s.userRoute("/tyjserver/artc/publishBlog", r -> {
			String content = r.param("blogContent");
			if ((content == null || content.trim().isEmpty()) && r.files.isEmpty()) {
				return state("illegal");
			}
			JsonArray pictures = new JsonArray(), sizes = new JsonArray();
			for (Request.Upload f : r.files) {
				pictures.add(st.saveUpload(r, f));
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.bytes));
				JsonObject size = new JsonObject();
				size.addProperty("width", img == null ? 0 : img.getWidth());
				size.addProperty("height", img == null ? 0 : img.getHeight());
				sizes.add(size);
			}
			JsonObject p = post(st, r.user().userId, content, pictures, sizes, System.currentTimeMillis());
			JsonObject data = new JsonObject();
			data.addProperty("blogId", Integer.parseInt(p.get("id").getAsString()));
			data.addProperty("firstImage", pictures.size() == 0 ? null : pictures.get(0).getAsString());
			data.addProperty("nickName", r.user().nickName);
			return success(data);
		});

		s.userRoute("/tyjserver/appUser/getFriendship", r -> {
			JsonObject data = new JsonObject();
			data.addProperty("relation", relation(st, r.user().userId, String.valueOf(r.param("userId"))));
			return success(data);
		});

		s.route("/tyjserver/appUser/getSomeOneInfo", r -> {
			Store.User u = st.userById(String.valueOf(r.param("userId")));
			if (u == null) {
				return state("fail");
			}
			JsonObject ident = new JsonObject();
			ident.addProperty("realNameState", u.idCard != null ? "3" : "1");
			ident.addProperty("artistState", "1".equals(u.artistState) ? "1" : "0");
			JsonObject data = new JsonObject();
			data.addProperty("identState", ident.toString());
			data.addProperty("nickName", u.nickName);
			data.addProperty("portrait", url(r, u.portrait));
			data.addProperty("signature", u.signature);
			data.addProperty("rank", identity(u).toString());
			data.addProperty("address", u.city);
			data.addProperty("focusCount", String.valueOf(st.targets("follow", u.userId).size()));
			data.addProperty("fansCount", String.valueOf(st.markers("follow", u.userId).size()));
			return success(data);
		});

		s.route("/tyjserver/biog/brief", r -> {
			Store.User u = st.userById(String.valueOf(r.param("userId")));
			if (u == null) {
				return state("fail");
			}
			JsonObject data = new JsonObject();
			data.addProperty("content", u.brief);
			return success(data);
		});

		s.route("/tyjserver/appUser/visitUser", r -> {
			if (st.userById(String.valueOf(r.param("visitUserId"))) == null) {
				return state("fail");
			}
			JsonObject visit = new JsonObject();
			visit.addProperty("userId", r.user() == null ? null : r.user().userId);
			visit.addProperty("visitUserId", r.param("visitUserId"));
			visit.addProperty("time", System.currentTimeMillis());
			st.table("visits").add(visit);
			return state("success");
		});

		// an "invite" notice to the user (recomMessId: its id; a friend asks to be recommended for a badge) answered
		// Y (recommend) or N (decline): the marks "recommend" / "recommendNo" from the user to the notice, as the
		// me area's invitation list reads them; a notice answered before has timed out
		s.userRoute("/tyjserver/bade/appFriendRecom", r -> {
			String me = r.user().userId, messId = String.valueOf(r.param("recomMessId")), recType = r.param("recType");
			Store.Notice notice = null;
			for (Store.Notice n : st.notices) {
				if (n.id.equals(messId) && n.toUserId.equals(me) && "invite".equals(n.kind)) {
					notice = n;
				}
			}
			if (notice == null || !"Y".equals(recType) && !"N".equals(recType)) {
				return state("fail");
			}
			if (st.has("recommend", me, messId) || st.has("recommendNo", me, messId)) {
				return state("timeout");
			}
			st.mark("Y".equals(recType) ? "recommend" : "recommendNo", me, messId, true);
			notice.read = true;
			return state("success");
		});

		s.route("/tyjserver/appUser/getFocus", r -> {
			JsonObject data = paged(r, r.param("pageSize"), st.targets("follow", String.valueOf(r.param("userId"))), id -> person(st, r, id));
			data.add("focus", data.remove("list"));
			return success(data);
		});

		// the list key is "focus" for the fans too; without a userId (my fans list) the signed-in user's
		s.route("/tyjserver/appUser/getFans", r -> {
			JsonObject data = paged(r, r.param("pageSize"), st.markers("follow", r.param("userId") != null ? r.param("userId") : r.user() == null ? "" : r.user().userId), id -> person(st, r, id));
			data.add("focus", data.remove("list"));
			return success(data);
		});

		s.userRoute("/tyjserver/appUser/getAttention", r -> {
			JsonObject data = paged(r, r.param("pageSize"), st.targets("follow", r.user().userId), id -> person(st, r, id));
			data.add("focus", data.remove("list"));
			return success(data);
		});

		s.route("/tyjserver/appUser/searchUsers", r -> {
			String key = r.required("key");
			List<String> found = new ArrayList<>();
			for (Store.User u : st.users.values()) {
				if (key != null && u.nickName != null && u.nickName.contains(key)) {
					found.add(u.userId);
				}
			}
			JsonObject data = paged(r, r.param("pageLength"), found, id -> person(st, r, id));
			data.add("users", data.remove("list"));
			return success(data);
		});

		s.userRoute("/tyjserver/mess/queryArtMess", r -> {
			int unread = 0;
			String portrait = null;
			for (Store.Notice n : artNotices(st, r.user().userId)) {
				if (!n.read) {
					unread++;
					portrait = url(r, st.userById(n.fromUserId).portrait);
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("portrait", portrait);
			data.addProperty("unReadNum", String.valueOf(unread));
			return success(data);
		});

		// the notifications, newest first; showing them reads them
		s.userRoute("/tyjserver/mess/queryArtMessDetail", r -> {
			List<Store.Notice> all = artNotices(st, r.user().userId);
			int pageSize = 10, page = number(r.param("nowPage"), 1);
			JsonArray list = new JsonArray();
			for (int i = all.size() - 1 - (page - 1) * pageSize; i >= Math.max(0, all.size() - page * pageSize); i--) {
				Store.Notice n = all.get(i);
				n.read = true;
				JsonObject p = row(posts, n.targetId);
				Store.User from = st.userById(n.fromUserId);
				JsonObject o = new JsonObject();
				o.addProperty("id", n.id);
				o.addProperty("action", "like".equals(n.kind) ? "3" : "1");
				o.addProperty("targetType", "like".equals(n.kind) ? "6" : "1");
				o.addProperty("targetId", n.targetId);
				o.addProperty("sendUserId", n.fromUserId);
				o.addProperty("nickName", from.nickName);
				o.addProperty("portrait", url(r, from.portrait));
				o.addProperty("brifContent", n.text);
				o.addProperty("content", p == null ? "" : p.get("content").getAsString());
				o.add("imgPath", p == null || p.getAsJsonArray("pictures").size() == 0 ? null : p.getAsJsonArray("pictures"));
				JsonObject date = new JsonObject();
				date.addProperty("time", n.time);
				o.add("createDate", date);
				o.addProperty("isRead", "1");
				list.add(o);
			}
			JsonObject data = new JsonObject();
			data.addProperty("allRow", String.valueOf(all.size()));
			data.addProperty("currentPage", String.valueOf(page));
			data.addProperty("pageSize", String.valueOf(pageSize));
			data.addProperty("totalPage", String.valueOf((all.size() + pageSize - 1) / pageSize));
			data.add("list", list);
			return success(data);
		});

		s.userRoute("/tyjserver/mess/batchDeletMess", r -> {
			st.notices.removeAll(artNotices(st, r.user().userId));
			return state("success");
		});

		s.userRoute("/tyjserver/artc/delInform", r -> {
			for (Store.Notice n : artNotices(st, r.user().userId)) {
				if (n.id.equals(r.param("informId"))) {
					st.notices.remove(n);
					return state("success");
				}
			}
			return state("fail");
		});

		// usage records (the admin server's log, and the app server's "behavior" of a screen): kept
		s.route("/tyjadmin/WriteLogs/saveAppBehaviorRecord", r -> behavior(st, r.param("behaviorMessage")));
		s.route("/tyjserver/logs/saveBehaviorRecord", r -> behavior(st, r.param("behavior")));
	}

	private static JsonObject behavior(Store st, String message) {
		JsonObject rec = new JsonObject();
		rec.addProperty("behaviorMessage", message);
		rec.addProperty("time", System.currentTimeMillis());
		st.table("behaviorRecords").add(rec);
		return state("success");
	}

	/** Other users, their posts, sets, works and follows from the seed's "artCircle" key. */
	private static void seed(Store st, JsonObject seed) {
		if (seed == null) {
			return;
		}
		List<Store.User> users = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			Store.User u = st.addUser(o.get("phone").getAsString(), o.get("password").getAsString(), o.get("nickName").getAsString());
			u.portrait = o.get("portrait").getAsString();
			u.signature = o.get("signature").getAsString();
			u.city = o.get("city").getAsString();
			u.brief = o.get("brief").getAsString();
			u.artistState = o.get("artistState").getAsString();
			users.add(u);
			for (JsonElement se : o.getAsJsonArray("sets")) {
				JsonObject so = se.getAsJsonObject();
				Store.WorksSet set = new Store.WorksSet();
				set.id = st.newId();
				set.userId = u.userId;
				set.name = so.get("name").getAsString();
				for (JsonElement we : so.getAsJsonArray("works")) {
					Store.Work w = new Store.Work();
					w.id = st.newId();
					w.userId = u.userId;
					w.setId = set.id;
					w.name = we.getAsJsonObject().get("name").getAsString();
					w.author = u.nickName;
					w.picture = we.getAsJsonObject().get("picture").getAsString();
					st.works.put(w.id, w);
					set.workIds.add(w.id);
				}
				set.coverWorkId = set.workIds.isEmpty() ? null : set.workIds.get(0);
				st.sets.put(set.id, set);
			}
		}
		long now = System.currentTimeMillis();
		for (JsonElement e : seed.getAsJsonArray("posts")) {
			JsonObject o = e.getAsJsonObject();
			JsonArray sizes = new JsonArray();
			for (int i = 0; i < o.getAsJsonArray("pictures").size(); i++) {
				sizes.add(JsonParser.parseString("{\"width\":64,\"height\":64}"));
			}
			post(st, users.get(o.get("user").getAsInt()).userId, o.get("content").getAsString(),
					o.getAsJsonArray("pictures"), sizes, now - o.get("minutesAgo").getAsLong() * 60000);
		}
		for (JsonElement e : seed.getAsJsonArray("follows")) {
			JsonArray pair = e.getAsJsonArray();
			st.mark("follow", users.get(pair.get(0).getAsInt()).userId, users.get(pair.get(1).getAsInt()).userId, true);
		}
	}

	/** Stores a post; the newest heads the table (and so the feed). */
	private static JsonObject post(Store st, String userId, String content, JsonArray pictures, JsonArray sizes, long time) {
		JsonObject p = new JsonObject();
		p.addProperty("id", st.newId());
		p.addProperty("userId", userId);
		p.addProperty("content", content);
		p.add("pictures", pictures);
		p.add("sizes", sizes);
		p.addProperty("time", time);
		List<JsonObject> posts = st.table("artPosts");
		int at = 0;
		while (at < posts.size() && posts.get(at).get("time").getAsLong() > time) {
			at++;
		}
		posts.add(at, p);
		return p;
	}

	/** A post as the feed, the profile and (with its lists as JSON strings) the detail read it. */
	private static JsonObject blog(Store st, Request r, JsonObject p) {
		Store.User u = st.userById(p.get("userId").getAsString());
		Store.User me = r.user();
		String id = p.get("id").getAsString();
		JsonObject b = new JsonObject();
		b.addProperty("blogId", Integer.parseInt(id));
		b.addProperty("userId", u.userId);
		b.addProperty("nickName", u.nickName);
		b.addProperty("portrait", url(r, u.portrait));
		b.addProperty("signature", u.signature);
		b.addProperty("content", p.get("content").isJsonNull() ? null : p.get("content").getAsString());
		b.add("identity", identity(u));
		b.add("hobbies", new JsonArray());
		JsonObject time = new JsonObject();
		time.addProperty("time", p.get("time").getAsLong());
		b.add("publishTime", time);
		JsonArray paths = new JsonArray();
		for (JsonElement e : p.getAsJsonArray("pictures")) {
			paths.add(url(r, e.getAsString()));
		}
		b.add("blogPath", paths.size() == 0 ? null : paths);
		b.add("samImgSize", p.getAsJsonArray("sizes"));
		int count = 0;
		for (JsonObject c : st.table("artComments")) {
			if (c.get("postId").getAsString().equals(id)) {
				count++;
			}
		}
		b.addProperty("comments", count);
		b.addProperty("likes", st.markers("likePost", id).size());
		b.addProperty("like", me != null && st.has("likePost", me.userId, id) ? "yes" : "no");
		b.addProperty("relation", relation(st, me == null ? null : me.userId, u.userId));
		b.addProperty("type", "1");
		return b;
	}

	private static JsonObject comment(Store st, Request r, JsonObject c) {
		Store.User u = st.userById(c.get("userId").getAsString());
		JsonObject father = c.get("fatherId").isJsonNull() ? null : row(st.table("artComments"), c.get("fatherId").getAsString());
		JsonObject o = new JsonObject();
		o.addProperty("commentId", Integer.parseInt(c.get("id").getAsString()));
		o.addProperty("userId", u.userId);
		o.addProperty("nickName", u.nickName);
		o.addProperty("portrait", url(r, u.portrait));
		o.addProperty("content", c.get("content").getAsString());
		JsonObject time = new JsonObject();
		time.addProperty("time", c.get("time").getAsLong());
		o.add("commentTime", time);
		o.addProperty("commentLevel", c.get("fatherId").isJsonNull() ? 1 : 2);
		o.addProperty("receNick", father == null ? null : st.userById(father.get("userId").getAsString()).nickName);
		return o;
	}

	/** A user as the people lists read one (likers, follows, fans, search), with the viewer's relation. */
	private static JsonObject person(Store st, Request r, String userId) {
		Store.User u = st.userById(userId);
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.userId);
		o.addProperty("nickName", u.nickName);
		o.addProperty("portrait", url(r, u.portrait));
		o.addProperty("signature", u.signature);
		o.add("identity", identity(u));
		o.add("hobbies", new JsonArray());
		o.addProperty("relation", relation(st, r.user() == null ? null : r.user().userId, u.userId));
		o.addProperty("userState", "1");
		return o;
	}

	private static JsonArray identity(Store.User u) {
		JsonArray a = new JsonArray();
		if ("1".equals(u.artistState)) {
			a.add("艺术家");
		}
		return a;
	}

	/** The viewer's relation to another user (noRelation for a guest). */
	static String relation(Store st, String viewerId, String otherId) {
		return viewerId == null ? "noRelation" : Discover.friendship(st, viewerId, otherId);
	}

	private static List<String> likers(Store st, String postId) {
		List<String> likers = st.markers("likePost", String.valueOf(postId).trim());
		java.util.Collections.reverse(likers);
		return likers;
	}

	/** The art-circle notifications of a user, oldest first: likes and comments on posts. */
	private static List<Store.Notice> artNotices(Store st, String userId) {
		List<Store.Notice> out = new ArrayList<>();
		for (Store.Notice n : st.notices) {
			if (n.toUserId.equals(userId) && ("like".equals(n.kind) || "comment".equals(n.kind))
					&& row(st.table("artPosts"), n.targetId) != null) {
				out.add(n);
			}
		}
		return out;
	}

	static JsonObject row(List<JsonObject> rows, String id) {
		if (id == null) {
			return null;
		}
		for (JsonObject o : rows) {
			if (o.get("id").getAsString().equals(id.trim())) {
				return o;
			}
		}
		return null;
	}

	/** One page ("page", pageSize) of the rows that pass, as data{count, pageCount, page, blogs}. */
	private static JsonObject page(Request r, String pageSize, List<JsonObject> rows, Predicate<JsonObject> pass,
			java.util.function.Function<JsonObject, JsonObject> show) {
		List<JsonObject> passed = new ArrayList<>();
		for (Iterator<JsonObject> it = rows.iterator(); it.hasNext(); ) {
			JsonObject o = it.next();
			if (pass.test(o)) {
				passed.add(o);
			}
		}
		JsonObject data = paged(r, pageSize, passed, show);
		data.add("blogs", data.remove("list"));
		return success(data);
	}

	/** One page ("page", pageSize) of a list, as {count, totalCount, pageCount, page, list}. */
	private static <T> JsonObject paged(Request r, String pageSize, List<T> all, java.util.function.Function<T, JsonObject> show) {
		int size = number(pageSize, 10), page = number(r.param("page"), 1);
		JsonArray list = new JsonArray();
		for (T t : Home.page(all, page, size)) {
			list.add(show.apply(t));
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", all.size());
		data.addProperty("totalCount", all.size());
		data.addProperty("pageCount", Home.pages(all.size(), size));
		data.addProperty("page", page);
		data.add("list", list);
		return data;
	}
}
