package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/**
 * Me endpoints (hub, messages, collections, friends, settings, badges, invitations, personal data).
 * Messages are the store's notices (kinds "follow", "collect", "comment", "like", "system", and "invite": a friend
 * asked to recommend the sender for an art badge, targetId the badgeId; answered by marks "recommend" / "recommendNo"
 * from the recommender to the notice id); the seed's system messages ("me" key) are
 * given to each user on their first message call. Badge states: table "artBadges" ({userId, badgeId, badgeState
 * "1" in review / "2" passed / "3" failed}; none is "0"). Invitations: User.inviterId, set by registering through
 * an invite link; the inviter's rebate is 5% of the invitee's paid orders.
 * A few endpoints other areas own too (follows, posts, collections) are answered here only where no other area
 * registered them.
 */
final class Me {

	private static final String[] MESSAGE_KINDS = {"follow", "collect", "comment", "like", "system", "invite"};

	private Me() {
	}

	static void register(StubServer s) {
		Store st = s.store;
		JsonObject seed = s.seed.getAsJsonObject("me");
		for (JsonElement e : seed.getAsJsonArray("users")) {
			seedUser(st, e.getAsJsonObject());
		}

		s.userRoute("/tyjserver/bade/appQueryIdenSate", r -> {
			Store.User u = r.user();
			JsonObject data = new JsonObject();
			data.addProperty("realNameState", u.idCard != null ? "3" : "0");
			data.addProperty("artistState", u.artistState == null ? "0" : u.artistState);
			return success(data);
		});

		// messages: unread counts and ids by kind, the lists by kind, marking read
		s.userRoute("/tyjserver/mess/queryUnreadMess", r -> {
			String me = r.user().userId;
			giveSystemMessages(s, me);
			JsonObject data = new JsonObject();
			String[][] keys = {{"follow", "Concer"}, {"collect", "Collect"}, {"comment", "Comm"}, {"like", "Fabulous"},
					{"system", "System"}, {"invite", "Invite"}};
			for (String[] k : keys) {
				JsonArray ids = new JsonArray();
				for (Store.Notice n : st.notices) {
					if (n.toUserId.equals(me) && n.kind.equals(k[0]) && !n.read) {
						ids.add(Integer.valueOf(n.id));
					}
				}
				data.addProperty("allRow" + k[1], String.valueOf(ids.size()));
				if (!k[0].equals("invite")) {
					data.add("data" + k[1], ids);
				}
			}
			return success(data);
		});
		messages(s, "/tyjserver/mess/queryConcerMess", "follow");
		messages(s, "/tyjserver/mess/queryCollectMess", "collect");
		messages(s, "/tyjserver/mess/queryCommentMess", "comment");
		messages(s, "/tyjserver/mess/queryFabulousMess", "like");
		messages(s, "/tyjserver/mess/querySystemMess", "system");
		messages(s, "/tyjserver/mess/queryInviteMess", "invite");

		s.userRoute("/tyjserver/mess/updateReadState", r -> {
			String ids = r.required("ids");
			if (ids == null) {
				return state("illegal");
			}
			List<String> read = new ArrayList<>();
			for (JsonElement e : com.google.gson.JsonParser.parseString(ids).getAsJsonArray()) {
				read.add(e.getAsString());
			}
			for (Store.Notice n : st.notices) {
				if (n.toUserId.equals(r.user().userId) && read.contains(n.id)) {
					n.read = true;
				}
			}
			return state("success");
		});

		// collected work sets and works (marks "collectSet", "collectWork")
		if (!s.routed("/tyjserver/workset/worksSetColl")) {
			s.userRoute("/tyjserver/workset/worksSetColl", r -> {
				List<String> ids = newestFirst(st.targets("collectSet", r.user().userId));
				JsonArray list = new JsonArray();
				for (String id : Home.page(ids, r, 12)) {
					Store.WorksSet set = st.sets.get(id);
					Store.User owner = set == null ? null : st.userById(set.userId);
					JsonObject o = new JsonObject();
					o.addProperty("setCollId", id);
					o.addProperty("setId", id);
					o.addProperty("state", set == null ? "0" : "1");
					o.addProperty("showState", set == null || set.open ? "1" : "0");
					o.add("collectDate", time(set == null ? System.currentTimeMillis() : set.created));
					o.addProperty("name", set == null ? "" : set.name);
					Store.Work cover = set == null ? null : cover(st, set);
					o.addProperty("coverId", cover == null ? null : cover.id);
					o.addProperty("coverPath", cover == null ? null : url(r, cover.picture));
					o.addProperty("worksNum", String.valueOf(set == null ? 0 : set.workIds.size()));
					o.addProperty("viewedNum", "0");
					o.addProperty("collectNum", String.valueOf(st.markers("collectSet", id).size()));
					o.addProperty("userId", owner == null ? null : owner.userId);
					o.addProperty("portrait", owner == null ? null : url(r, owner.portrait));
					o.addProperty("nickName", owner == null ? null : owner.nickName);
					list.add(o);
				}
				JsonObject data = pages(ids.size(), r, 12);
				data.addProperty("totalCount", ids.size());
				data.add("setCollList", list);
				return success(data);
			});
		}
		if (!s.routed("/tyjserver/workset/worksForSetColl")) {
			s.userRoute("/tyjserver/workset/worksForSetColl", r -> {
				List<String> ids = newestFirst(st.targets("collectWork", r.user().userId));
				JsonArray list = new JsonArray();
				for (String id : Home.page(ids, r, 6)) {
					Store.Work w = st.works.get(id);
					Store.User owner = w == null ? null : st.userById(w.userId);
					JsonObject o = new JsonObject();
					o.addProperty("worksCollId", id);
					o.addProperty("woksForSetId", Integer.valueOf(id));
					o.addProperty("setId", w == null || w.setId == null ? 0 : Integer.parseInt(w.setId));
					o.addProperty("name", w == null ? "" : w.name);
					o.addProperty("imgUrl", w == null ? null : url(r, w.picture));
					o.addProperty("userId", owner == null ? null : owner.userId);
					o.addProperty("portrait", owner == null ? null : url(r, owner.portrait));
					o.addProperty("nickName", owner == null ? null : owner.nickName);
					o.addProperty("worksState", w == null ? "0" : "1");
					o.addProperty("setState", "1");
					o.addProperty("worksCollState", "1");
					list.add(o);
				}
				JsonObject data = pages(ids.size(), r, 6);
				data.addProperty("page", Home.number(r.param("page"), 1));
				data.addProperty("pageSize", Home.number(r.param("pageSize"), 6));
				data.addProperty("totalCount", ids.size());
				data.add("worksCollList", list);
				return success(data);
			});
		}

		// a user's works in their published sets, and those of the works library moved to the personal products
		if (!s.routed("/tyjserver/biog/works")) {
			s.route("/tyjserver/biog/works", r -> {
				String userId = whose(r);
				if (userId == null) {
					return state("noLogin");
				}
				List<JsonObject> products = Albums.mineOf(st.table("personalProducts"), userId);
				List<Store.Work> mine = new ArrayList<>();
				for (Store.Work w : st.works.values()) {
					if (w.userId.equals(userId) && (w.setId != null || Albums.find(products, "worksId", w.id) != null)) {
						mine.add(w);
					}
				}
				Collections.reverse(mine);
				JsonArray works = new JsonArray();
				for (Store.Work w : Home.page(mine, r, 11)) {
					JsonObject o = new JsonObject();
					o.addProperty("worksId", w.id);
					o.addProperty("worksName", w.name);
					o.addProperty("showPicture", url(r, w.picture));
					o.addProperty("worksYear", new SimpleDateFormat("yyyy").format(new Date(w.created)));
					o.addProperty("width", w.width);
					o.addProperty("height", w.height);
					works.add(o);
				}
				JsonObject data = pages(mine.size(), r, 11);
				data.add("works", works);
				return success(data);
			});
		}

		// invitations: invitees, the invite code, rebates, inviter and bound friends, registering through a link
		s.userRoute("/tyjserver/active/inviter", r -> {
			JsonArray invites = new JsonArray();
			for (Store.User u : invitees(st, r.user().userId)) {
				JsonObject o = new JsonObject();
				o.addProperty("userId", u.userId);
				o.addProperty("nickName", u.nickName);
				o.addProperty("registDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.created)));
				o.addProperty("portrait", url(r, u.portrait));
				invites.add(o);
			}
			JsonObject data = new JsonObject();
			data.addProperty("count", invites.size());
			data.add("invites", invites);
			return success(data);
		});
		s.userRoute("/tyjserver/active/queryCode", r -> {
			Store.User u = r.user();
			// the invite code is the user's id, as the in-app binding (active/bindingInviteRelation) reads it
			if (u.inviteCode == null) {
				u.inviteCode = u.userId;
			}
			JsonObject o = state("success");
			o.addProperty("data", u.inviteCode);
			return o;
		});
		s.userRoute("/tyjserver/active/queryRebate", r -> {
			List<Store.User> earned = new ArrayList<>();
			for (Store.User u : invitees(st, r.user().userId)) {
				if (rebate(st, r.user().userId, u.userId) > 0) {
					earned.add(u);
				}
			}
			JsonArray list = new JsonArray();
			for (Store.User u : Home.page(earned, r, 10)) {
				JsonObject o = new JsonObject();
				o.addProperty("nickName", u.nickName);
				o.addProperty("portrait", url(r, u.portrait));
				o.addProperty("percent", "5%");
				o.addProperty("rebateAmount", String.format("%.2f", rebate(st, r.user().userId, u.userId)));
				list.add(o);
			}
			JsonObject data = pages(earned.size(), r, 10);
			data.add("list", list);
			return success(data);
		});
		s.userRoute("/tyjserver/active/queryRelation", r -> {
			Store.User me = r.user(), inviter = me.inviterId == null ? null : st.userById(me.inviterId);
			List<Store.User> invited = invitees(st, me.userId);
			JsonObject data = pages(invited.size(), r, 10);
			if (inviter != null) {
				JsonObject o = new JsonObject();
				o.addProperty("nickName", inviter.nickName);
				o.addProperty("portrait", url(r, inviter.portrait));
				o.add("inviteDate", time(me.created));
				data.add("invitedata", o);
			}
			JsonArray list = new JsonArray();
			for (Store.User u : Home.page(invited, r, 10)) {
				JsonObject o = new JsonObject();
				o.addProperty("nickName", u.nickName);
				o.addProperty("portrait", url(r, u.portrait));
				o.add("inviteDate", time(u.created));
				list.add(o);
			}
			data.add("invitedlist", list);
			return success(data);
		});
		s.route("/tyjserver/login/share_reg.jsp", r -> registerByLink(st, r));
		s.route("/tyjserver/active/invite_frends.jsp", r -> registerByLink(st, r));

		// an SMS invitation to a contact (no SMS gateway here: the console), asking a friend to recommend a badge
		s.userRoute("/tyjserver/appUser/inviteSend", r -> {
			String phone = r.required("phone");
			if (phone == null) {
				return state("fail");
			}
			System.out.println("[SMS] invitation for " + phone + " from " + r.user().nickName);
			return state("success");
		});
		// nearby people: each search keeps the searcher's place (table "meLocations"); others within 10 km, nearest first
		s.userRoute("/tyjserver/appUser/searchNearBy", r -> {
			double lng, lat;
			try {
				lng = Double.parseDouble(r.param("lng"));
				lat = Double.parseDouble(r.param("lat"));
			} catch (RuntimeException e) {
				return state("illegal");
			}
			String me = r.user().userId;
			st.table("meLocations").removeIf(row -> row.get("userId").getAsString().equals(me));
			JsonObject place = new JsonObject();
			place.addProperty("userId", me);
			place.addProperty("lng", lng);
			place.addProperty("lat", lat);
			st.table("meLocations").add(place);
			List<JsonObject> near = new ArrayList<>();
			for (JsonObject row : st.table("meLocations")) {
				double km = km(lat, lng, row.get("lat").getAsDouble(), row.get("lng").getAsDouble());
				if (!row.get("userId").getAsString().equals(me) && km <= 10) {
					JsonObject o = new JsonObject();
					Store.User u = st.userById(row.get("userId").getAsString());
					o.addProperty("userId", u.userId);
					o.addProperty("nickName", u.nickName);
					o.addProperty("portrait", url(r, u.portrait));
					o.addProperty("km", km);
					o.addProperty("distance", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
					near.add(o);
				}
			}
			near.sort((a, b) -> Double.compare(a.get("km").getAsDouble(), b.get("km").getAsDouble()));
			JsonArray users = new JsonArray();
			for (JsonObject o : Home.page(near, r, 20)) {
				users.add(o);
			}
			JsonObject data = pages(near.size(), r, 20);
			data.add("users", users);
			return success(data);
		});

		s.userRoute("/tyjserver/bade/appPhoListToArt", r -> {
			Store.User friend = r.required("phone") == null ? null : st.userByPhone(r.required("phone"));
			if (friend == null || friend == r.user() || r.required("badgeId") == null) {
				return state("fail");
			}
			st.notify(friend.userId, r.user().userId, "invite", r.required("badgeId"), "邀请你为TA推荐艺术身份");
			return state("success");
		});

		// art identity badges
		s.userRoute("/tyjserver/bade/appQueryArtBade", r -> success(badges(seed, st, r.user().userId)));
		s.route("/tyjserver/badge/appGetUserArtBade", r -> r.required("userId") == null ? state("illegal")
				: success(badges(seed, st, r.required("userId"))));
		s.userRoute("/tyjserver/bade/appMaterialAply", r -> {
			String badgeId = r.required("badgeId");
			if (badgeId == null || r.required("content") == null) {
				return state("fail");
			}
			JsonObject row = null;
			for (JsonObject b : st.table("artBadges")) {
				if (b.get("userId").getAsString().equals(r.user().userId) && b.get("badgeId").getAsString().equals(badgeId)) {
					row = b;
				}
			}
			if (row == null) {
				row = new JsonObject();
				row.addProperty("userId", r.user().userId);
				row.addProperty("badgeId", badgeId);
				st.table("artBadges").add(row);
			}
			row.addProperty("badgeState", "1");
			row.addProperty("content", r.required("content"));
			for (Request.Upload f : r.files) {
				row.addProperty("picture", st.saveUpload(r, f));
			}
			return state("success");
		});

		// personal data
		s.userRoute("/tyjserver/appUser/changeNickName", r -> {
			String v = r.required("nickName");
			if (v == null) {
				return state("fail");
			}
			r.user().nickName = v;
			return state("success");
		});
		s.userRoute("/tyjserver/appUser/setSignature", r -> {
			String v = r.required("signature");
			if (v == null) {
				return state("fail");
			}
			r.user().signature = v;
			return state("success");
		});
		s.userRoute("/tyjserver/appUser/setAddress", r -> {
			String v = r.required("city");
			if (v == null) {
				return state("fail");
			}
			r.user().city = v;
			return state("success");
		});
		s.userRoute("/tyjserver/appUser/setGender", r -> {
			String v = r.required("gender");
			if (v == null) {
				return state("fail");
			}
			r.user().gender = v;
			return state("success");
		});
		s.userRoute("/tyjserver/appUser/uploadUserImage", r -> {
			if (r.files.isEmpty()) {
				return state("fail");
			}
			r.user().portrait = st.saveUpload(r, r.files.get(0));
			JsonObject o = state("success");
			o.addProperty("data", r.user().portrait);
			return o;
		});

		// settings: feedback, changing the bound phone (a code to the old phone, then one to the new)
		s.userRoute("/tyjserver/appUser/submitOpinion", r -> {
			if (r.required("content") == null) {
				return state("fail");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userId", r.user().userId);
			row.addProperty("content", r.required("content"));
			row.addProperty("time", System.currentTimeMillis());
			st.table("meFeedback").add(row);
			return state("success");
		});
		s.userRoute("/tyjserver/changeBind/changePhoneSendO", r -> {
			st.sendCode(r.user().phone);
			return state("success");
		});
		s.userRoute("/tyjserver/changeBind/checkPhoneSendO", r -> {
			String code = r.required("receiveCodeO");
			if (!st.checkCode(r.user().phone, code)) {
				return state("fail");
			}
			phoneChange(st, r.user().userId).addProperty("oldCode", code);
			return state("success");
		});
		s.userRoute("/tyjserver/changeBind/changePhoneSendN", r -> {
			String phone = r.required("newPhone");
			if (phone == null || !phone.matches("1\\d{10}")) {
				JsonObject o = state("fail");
				o.addProperty("desc", "手机号格式不正确");
				return o;
			}
			if (st.userByPhone(phone) != null) {
				JsonObject o = state("fail");
				o.addProperty("desc", "该手机号已注册");
				return o;
			}
			phoneChange(st, r.user().userId).addProperty("newPhone", phone);
			st.sendCode(phone);
			return state("success");
		});
		s.userRoute("/tyjserver/changeBind/checkPhoneSendN", r -> {
			JsonObject change = phoneChange(st, r.user().userId);
			String code = r.required("receiveCodeN");
			if (!change.has("newPhone") || !st.checkCode(change.get("newPhone").getAsString(), code)) {
				return state("fail");
			}
			change.addProperty("newCode", code);
			return state("success");
		});
		s.userRoute("/tyjserver/changeBind/changePhoneBind", r -> {
			JsonObject change = phoneChange(st, r.user().userId);
			String phone = r.required("newPhone");
			if (phone == null || !change.has("oldCode") || !change.has("newCode")
					|| !change.get("oldCode").getAsString().equals(r.param("receiveCodeO"))
					|| !change.get("newCode").getAsString().equals(r.param("receiveCodeN"))
					|| !phone.equals(change.get("newPhone").getAsString()) || st.userByPhone(phone) != null) {
				return state("fail");
			}
			r.user().phone = phone;
			st.table("mePhoneChanges").remove(change);
			return state("success");
		});
	}

	/** A paged message list of one kind, for the signed-in user. */
	private static void messages(StubServer s, String path, String kind) {
		Store st = s.store;
		s.userRoute(path, r -> {
			String me = r.user().userId;
			giveSystemMessages(s, me);
			List<Store.Notice> mine = new ArrayList<>();
			for (Store.Notice n : st.notices) {
				if (n.toUserId.equals(me) && n.kind.equals(kind)) {
					mine.add(n);
				}
			}
			Collections.reverse(mine);
			int pageSize = Home.number(r.param("pageSize"), 10);
			JsonArray list = new JsonArray();
			for (Store.Notice n : Home.page(mine, r, 10)) {
				Store.User from = n.fromUserId == null ? null : st.userById(n.fromUserId);
				JsonObject o = new JsonObject();
				o.addProperty("id", n.id);
				o.addProperty("targetId", n.targetId);
				o.addProperty("targetType", n.kind);
				o.addProperty("sendUserId", n.fromUserId);
				o.addProperty("nickName", from == null ? "系统消息" : from.nickName);
				o.addProperty("realName", from == null ? null : from.realname);
				o.addProperty("portrait", from == null ? null : url(r, from.portrait));
				o.addProperty("isRead", n.read ? "1" : "0");
				o.addProperty("content", n.text);
				o.addProperty("action", action(st, n));
				o.add("createDate", time(n.time));
				String picture = picture(r, st, n.targetId);
				if (kind.equals("collect")) {
					o.addProperty("imgPath", picture);
				} else if (kind.equals("comment") || kind.equals("like")) {
					JsonArray paths = new JsonArray();
					if (picture != null) {
						paths.add(picture);
					}
					o.add("imgPath", paths);
				}
				if (kind.equals("invite")) {
					o.addProperty("recdState", st.has("recommend", me, n.id) ? "1" : st.has("recommendNo", me, n.id) ? "2" : "0");
				}
				list.add(o);
			}
			JsonObject data = new JsonObject();
			data.addProperty("allRow", String.valueOf(mine.size()));
			data.addProperty("totalPage", String.valueOf((mine.size() + pageSize - 1) / pageSize));
			data.addProperty("currentPage", String.valueOf(Home.number(r.param("nowPage"), 1)));
			data.addProperty("pageSize", String.valueOf(pageSize));
			data.add("list", list);
			return success(data);
		});
	}

	private static String action(Store st, Store.Notice n) {
		switch (n.kind) {
			case "follow":
				return "关注了你";
			case "collect":
				return st.sets.containsKey(n.targetId) ? "收藏了你的作品集" : st.works.containsKey(n.targetId) ? "收藏了你的作品" : "收藏了";
			case "comment":
				return "评论了你";
			case "like":
				return "赞了你";
			case "invite":
				return "邀请你为TA推荐";
			default:
				return "系统通知";
		}
	}

	/** The seed's system messages, given to a user once. */
	private static void giveSystemMessages(StubServer s, String userId) {
		if (s.store.mark("meSystemGiven", userId, "seed", true)) {
			for (JsonElement e : s.seed.getAsJsonObject("me").getAsJsonArray("systemMessages")) {
				s.store.notify(userId, null, "system", null, e.getAsString());
			}
		}
	}

	/** The picture of what a notice is about: a work, a work set's cover, or a post's first picture. */
	private static String picture(Request r, Store st, String targetId) {
		if (targetId == null) {
			return null;
		}
		Store.Work w = st.works.get(targetId);
		if (w == null && st.sets.containsKey(targetId)) {
			w = cover(st, st.sets.get(targetId));
		}
		if (w != null) {
			return url(r, w.picture);
		}
		JsonObject post = row(st.table("artPosts"), targetId);
		if (post != null && post.has("pictures") && post.getAsJsonArray("pictures").size() > 0) {
			return url(r, post.getAsJsonArray("pictures").get(0).getAsString());
		}
		return null;
	}

	private static Store.Work cover(Store st, Store.WorksSet set) {
		String id = set.coverWorkId != null ? set.coverWorkId : set.workIds.isEmpty() ? null : set.workIds.get(0);
		return id == null ? null : st.works.get(id);
	}

	/** The user a list is about: the userId sent, else the signed-in user. */
	private static String whose(Request r) {
		return r.required("userId") != null ? r.required("userId") : r.user() == null ? null : r.user().userId;
	}

	/** A follows or fans list: users, newest first, with their relation to the signed-in user. */
	private static JsonObject people(Request r, Store st, List<String> ids) {
		if (whose(r) == null) {
			return state("noLogin");
		}
		ids = newestFirst(ids);
		JsonArray focus = new JsonArray();
		for (String id : Home.page(ids, r, 10)) {
			Store.User u = st.userById(id);
			JsonObject o = new JsonObject();
			o.addProperty("userId", id);
			o.addProperty("nickName", u.nickName);
			o.addProperty("portrait", url(r, u.portrait));
			JsonArray identity = new JsonArray();
			if ("1".equals(u.artistState)) {
				identity.add("艺术家");
			}
			o.add("identity", identity);
			o.addProperty("relation", r.user() == null ? "noRelation" : relation(st, r.user().userId, id));
			focus.add(o);
		}
		JsonObject data = pages(ids.size(), r, 10);
		data.add("focus", focus);
		JsonObject o = success(data);
		o.addProperty("message", "");
		return o;
	}

	private static String relation(Store st, String me, String other) {
		boolean follows = st.has("follow", me, other), followed = st.has("follow", other, me);
		return follows && followed ? "friend" : follows ? "focus" : followed ? "fans" : "noRelation";
	}

	private static List<Store.User> invitees(Store st, String inviterId) {
		List<Store.User> out = new ArrayList<>();
		for (Store.User u : st.users.values()) {
			if (inviterId.equals(u.inviterId)) {
				out.add(u);
			}
		}
		Collections.reverse(out);
		return out;
	}

	/** The inviter's rebate on an invitee: 5% of the invitee's paid orders (paid, shipped or received). */
	private static double rebate(Store st, String inviterId, String inviteeId) {
		double sum = 0;
		Store.User invitee = st.userById(inviteeId);
		for (Store.Order o : st.orders.values()) {
			if (inviteeId.equals(o.buyerId) && inviterId.equals(invitee.inviterId) && "234".contains(o.state)) {
				sum += o.amount * 0.05;
			}
		}
		return Math.round(sum * 100) / 100.0;
	}

	/**
	 * The invite links' page: registers a user (phone, SMS code from appUser/sendVerify, password, nickName) as
	 * invited by the link's user (userId) or invite code (inviteId); without a phone it shows the page.
	 */
	private static Object registerByLink(Store st, Request r) {
		String phone = r.required("phone"), password = r.required("password"), nickName = r.required("nickName");
		if (phone == null) {
			return ("<html><head><meta charset=\"utf-8\"><title>注册</title></head><body><form method=\"post\">"
					+ "<input name=\"phone\"><input name=\"code\"><input name=\"password\" type=\"password\">"
					+ "<input name=\"nickName\"><button>注册</button></form></body></html>").getBytes(StandardCharsets.UTF_8);
		}
		Store.User inviter = r.required("userId") != null ? st.userById(r.required("userId")) : null;
		if (inviter == null && r.required("inviteId") != null) {
			for (Store.User u : st.users.values()) {
				if (r.required("inviteId").equals(u.inviteCode) || r.required("inviteId").equals(u.userId)) {
					inviter = u;
				}
			}
		}
		if (password == null || nickName == null || inviter == null) {
			return state("illegal");
		}
		if (st.userByPhone(phone) != null) {
			return state("hasUser");
		}
		if (!st.checkCode(phone, r.required("code"))) {
			return state("fail");
		}
		Store.User u = st.addUser(phone, password, nickName);
		u.inviterId = inviter.userId;
		JsonObject data = new JsonObject();
		data.addProperty("userId", u.userId);
		return success(data);
	}

	private static JsonArray badges(JsonObject seed, Store st, String userId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("badges")) {
			String state = "0";
			for (JsonObject b : st.table("artBadges")) {
				if (b.get("userId").getAsString().equals(userId) && b.get("badgeId").getAsString().equals(e.getAsString())) {
					state = b.get("badgeState").getAsString();
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("badgeId", e.getAsString());
			o.addProperty("badgeState", state);
			out.add(o);
		}
		return out;
	}

	/** The user's bound-phone change in progress (table "mePhoneChanges"). */
	private static JsonObject phoneChange(Store st, String userId) {
		for (JsonObject row : st.table("mePhoneChanges")) {
			if (row.get("userId").getAsString().equals(userId)) {
				return row;
			}
		}
		JsonObject row = new JsonObject();
		row.addProperty("userId", userId);
		st.table("mePhoneChanges").add(row);
		return row;
	}

	/** A seed user with public work sets and works. */
	private static void seedUser(Store st, JsonObject o) {
		Store.User u = st.addUser(o.get("phone").getAsString(), o.get("password").getAsString(), o.get("nickName").getAsString());
		u.signature = o.get("signature").getAsString();
		u.portrait = o.get("portrait").getAsString();
		for (JsonElement e : o.getAsJsonArray("sets")) {
			Store.WorksSet set = new Store.WorksSet();
			set.id = e.getAsJsonObject().get("id").getAsString();
			set.userId = u.userId;
			set.name = e.getAsJsonObject().get("name").getAsString();
			st.sets.put(set.id, set);
			for (JsonElement we : e.getAsJsonObject().getAsJsonArray("works")) {
				Store.Work w = new Store.Work();
				w.id = we.getAsJsonObject().get("id").getAsString();
				w.userId = u.userId;
				w.setId = set.id;
				w.author = u.nickName;
				w.name = we.getAsJsonObject().get("name").getAsString();
				w.picture = we.getAsJsonObject().get("picture").getAsString();
				w.width = "60";
				w.height = "80";
				st.works.put(w.id, w);
				set.workIds.add(w.id);
			}
		}
	}

	private static JsonObject row(List<JsonObject> table, String id) {
		for (JsonObject row : table) {
			if (row.get("id").getAsString().equals(id)) {
				return row;
			}
		}
		return null;
	}

	private static List<String> newestFirst(List<String> ids) {
		Collections.reverse(ids);
		return ids;
	}

	/** pageCount (and totalPage) of a list. */
	private static JsonObject pages(int size, Request r, int defaultSize) {
		int pageSize = Home.number(r.param("pageSize"), defaultSize), count = (size + pageSize - 1) / pageSize;
		JsonObject data = new JsonObject();
		data.addProperty("pageCount", count);
		data.addProperty("totalPage", String.valueOf(count));
		data.addProperty("currentPage", String.valueOf(Home.number(r.param("page") != null ? r.param("page") : r.param("nowPage"), 1)));
		return data;
	}

	/** Distance in km between two places (haversine). */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static JsonObject time(long millis) {
		JsonObject t = new JsonObject();
		t.addProperty("time", String.valueOf(millis));
		return t;
	}
}
