package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static stubserver.Home.number;
import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/** Discover and home endpoints (published sets, artists, news by plate, comments, tags, visit records, unlock payment). */
final class Discover {

	/** The key this server signs Alipay order strings with. */
	private static final KeyPair ALIPAY_KEY = alipayKey();

	private Discover() {
	}

	static void register(StubServer s) {
		Store st = s.store;
		JsonObject seed = s.seed.getAsJsonObject("discover");
		seedArtists(st, seed);
		for (JsonElement e : seed.getAsJsonArray("news")) {
			JsonObject n = e.getAsJsonObject().deepCopy();
			n.addProperty("viewedNum", 0);
			n.addProperty("commentNum", 0);
			n.addProperty("agreeNum", 0);
			st.news.add(n);
		}

		// the header's user (getSomeMes) is answered by Accounts

		// published work sets: every open set (whose name has the search sent), in the order they were made
		s.route("/tyjserver/workset/workSetInfos", r -> {
			List<Store.WorksSet> sets = new ArrayList<>();
			String search = r.param("search") == null ? "" : r.param("search").trim();
			for (Store.WorksSet set : st.sets.values()) {
				if (set.open && set.name != null && set.name.contains(search)) {
					sets.add(set);
				}
			}
			int pageSize = number(r.param("pageSize"), 16), page = number(r.param("page"), 1);
			JsonArray infos = new JsonArray();
			for (Store.WorksSet set : Home.page(sets, page, pageSize)) {
				Store.User owner = st.userById(set.userId);
				Store.Work cover = st.works.get(set.coverWorkId != null ? set.coverWorkId : set.workIds.isEmpty() ? "" : set.workIds.get(0));
				int viewed = 0;
				for (String id : set.workIds) {
					Store.Work w = st.works.get(id);
					viewed += w == null ? 0 : w.views;
				}
				JsonObject o = new JsonObject();
				o.addProperty("setId", set.id);
				o.addProperty("setName", set.name);
				o.addProperty("worksNum", String.valueOf(set.workIds.size()));
				o.addProperty("coverId", cover == null ? null : cover.id);
				o.addProperty("coverPath", cover == null ? null : url(r, cover.picture));
				o.addProperty("collectNum", String.valueOf(st.markers("collectSet", set.id).size()));
				o.addProperty("viewedNum", String.valueOf(viewed));
				o.addProperty("userId", set.userId);
				o.addProperty("nickName", owner == null ? null : owner.nickName);
				o.addProperty("portrait", owner == null ? null : url(r, owner.portrait));
				infos.add(o);
			}
			JsonObject data = new JsonObject();
			data.add("setInfos", infos);
			data.addProperty("totalCount", sets.size());
			data.addProperty("pageCount", Home.pages(sets.size(), pageSize));
			return success(data);
		});

		// artists: the users with published works, the newest publisher first, each with its latest wrtCount works
		s.route("/tyjserver/character/getNewCharacter", r -> {
			List<String> artists = new ArrayList<>();
			for (Store.WorksSet set : st.sets.values()) {
				if (set.open && !set.workIds.isEmpty()) {
					artists.remove(set.userId);
					artists.add(0, set.userId);
				}
			}
			Store.User me = r.user();
			int pageSize = number(r.param("pageSize"), 18), page = number(r.param("page"), 1);
			int wrtCount = number(r.param("wrtCount"), 3);
			JsonArray characters = new JsonArray();
			for (String userId : Home.page(artists, page, pageSize)) {
				Store.User u = st.userById(userId);
				JsonObject core = new JsonObject();
				core.addProperty("userId", u.userId);
				core.addProperty("nickName", u.nickName);
				core.addProperty("portrait", url(r, u.portrait));
				core.addProperty("signature", u.signature);
				JsonArray works = new JsonArray();
				for (Store.WorksSet set : st.sets.values()) {
					if (set.open && set.userId.equals(userId)) {
						for (String id : set.workIds) {
							Store.Work w = st.works.get(id);
							if (w != null && works.size() < wrtCount) {
								works.add(work(r, w));
							}
						}
					}
				}
				JsonObject c = new JsonObject();
				c.add("userCoreInfo", core);
				c.addProperty("frindShip", me == null ? "noRelation" : friendship(st, me.userId, userId));
				c.add("wrtWorksCore", works);
				characters.add(c);
			}
			JsonObject data = new JsonObject();
			data.add("character", characters);
			data.addProperty("count", artists.size());
			data.addProperty("page", page);
			data.addProperty("pageCount", Home.pages(artists.size(), pageSize));
			return success(data);
		});

		// the artists' banner: the operator's pictures of featured artists
		s.route("/tyjserver/character/getCharacterBanners", r -> {
			JsonArray data = new JsonArray();
			int count = number(r.param("bannerCount"), 3);
			for (JsonElement e : seed.getAsJsonArray("characterBanners")) {
				Store.User u = st.userByPhone(e.getAsJsonObject().get("phone").getAsString());
				if (data.size() < count && u != null) {
					JsonObject b = new JsonObject();
					b.addProperty("userId", u.userId);
					b.addProperty("imgUrl", url(r, e.getAsJsonObject().get("imgUrl").getAsString()));
					b.addProperty("characterImgId", String.valueOf(data.size() + 1));
					b.addProperty("imgState", "1");
					data.add(b);
				}
			}
			JsonObject o = state("success");
			o.add("data", data);
			return o;
		});

		registerNews(s, st);
		registerTags(s, st, seed);
	}

	/**
	 * Artwork tags and the paid unlock of an artwork's information. Table "artworkTags": one row per tag (uid, worksId,
	 * worksInfo); table "tagVisits": the visit records (UIDFlag, userId, time); table "authOrders": unlock orders
	 * (authId, userId, worksId, totalPrice, state "1" to pay / "2" paid); mark "payWrtInfo": userId paid for worksId.
	 */
	private static void registerTags(StubServer s, Store st, JsonObject seed) {
		for (JsonElement e : seed.getAsJsonArray("tags")) {
			JsonObject t = e.getAsJsonObject();
			Store.User author = st.userByPhone(t.get("phone").getAsString());
			Store.Work w = new Store.Work();
			w.id = worksId10(t.get("hex").getAsString());
			w.userId = author.userId;
			w.author = author.nickName;
			w.name = t.get("worksName").getAsString();
			w.picture = t.get("picture").getAsString();
			w.height = t.get("height").getAsString();
			w.width = t.get("width").getAsString();
			w.description = t.get("textDescription").getAsString();
			w.classify = t.get("classify").getAsString();
			w.libClass = "identity";
			w.day = "2017-03-01";
			st.works.put(w.id, w);
			JsonObject row = new JsonObject();
			row.addProperty("uid", t.get("uid").getAsString());
			row.addProperty("worksId", w.id);
			JsonObject info = new JsonObject();
			for (String key : new String[] {"firstClass", "secondClass", "thirdClass", "width", "height", "size", "worksName",
					"worksYear", "textDescription"}) {
				info.addProperty(key, t.get(key).getAsString());
			}
			info.addProperty("authorName", author.nickName);
			info.addProperty("authorId", author.userId);
			row.add("worksInfo", info);
			st.table("artworkTags").add(row);
		}
		String price = seed.get("wrtPrice").getAsString(), discount = seed.get("wrtDiscount").getAsString();

		// the tag's commands (ISO 15693, decimal bytes): read its 48 blocks, write two blocks at a block, the checksum's
		// two halves (blocks 44 and 46), the visit records' security status; the records start at block 16
		s.userRoute("/tyjserver/wrt/getInstructionCode.action", r -> {
			JsonObject tag = tagOfUid(st, r.param("UIDFlag"));
			if (tag == null) {
				return state("fail");
			}
			JsonObject data = new JsonObject();
			String[][] cmds = {{"readcmd", "34 35 0 47"}, {"writecmd1", "34 36"}, {"writecmd2", "34 36"},
					{"writemd51", "34 36 44 1"}, {"writemd52", "34 36 46 1"}, {"lockstatecmd", "34 44 16 27"}, {"address", "16"}};
			for (String[] c : cmds) {
				data.addProperty(c[0], c[1]);
			}
			return success(data);
		});

		// a visit record about to be written on the tag (visitOne..visitSeven), with the tag's new checksum
		s.userRoute("/tyjserver/wrt/updateTagVisitInfo.action", r -> {
			JsonObject tag = tagOfUid(st, r.param("UIDFlag"));
			if (tag == null || r.required("checkOne") == null) {
				return state("illegal");
			}
			for (String key : VISITS) {
				if (r.param(key) != null) {
					tag.addProperty(key, r.param(key));
				}
			}
			tag.addProperty("checkOne", r.param("checkOne"));
			return state("success");
		});

		// the visit, once written on the tag
		s.userRoute("/tyjserver/wrt/saveAccessTagRecord.action", r -> {
			if (tagOfUid(st, r.param("UIDFlag")) == null) {
				return state("illegal");
			}
			JsonObject v = new JsonObject();
			v.addProperty("UIDFlag", r.param("UIDFlag"));
			v.addProperty("userId", r.user().userId);
			v.addProperty("lockState", r.param("lockState"));
			v.addProperty("time", System.currentTimeMillis());
			st.table("tagVisits").add(v);
			return state("success");
		});

		// the records the server keeps for a tag whose own were left half written
		s.userRoute("/tyjserver/wrt/getUsedTagInfo.action", r -> {
			JsonObject tag = tagOfUid(st, r.param("UIDFlag"));
			if (tag == null) {
				return state("fail");
			}
			JsonObject data = new JsonObject();
			data.addProperty("persist1", "0000000000000000");
			for (String key : VISITS) {
				data.addProperty(key, tag.has(key) ? tag.get(key).getAsString() : "00000000000000000000000000000000");
			}
			return success(data);
		});

		// the certificate of a tagged artwork (Works answers this path for the other works, and hands tagged ones here)

		// how many visits the tag has recorded
		s.route("/tyjserver/wrt/getAccessCount", r -> {
			int count = 0;
			for (JsonObject v : st.table("tagVisits")) {
				count += v.get("UIDFlag").getAsString().equalsIgnoreCase(String.valueOf(r.param("UIDFlag"))) ? 1 : 0;
			}
			JsonObject data = new JsonObject();
			data.addProperty("count", String.valueOf(count));
			return success(data);
		});

		s.userRoute("/tyjserver/wrt/getWrtPrices.action", r -> {
			JsonObject data = new JsonObject();
			data.addProperty("wrtPrice", price);
			data.addProperty("wrtDiscount", discount);
			return success(data);
		});

		// an unlock order at the operator's price less the discount
		s.userRoute("/tyjserver/order/appCreateAuthOrder", r -> {
			JsonObject tag = tagOfWork(st, r.param("worksId"));
			if (tag == null) {
				return state("illegal");
			}
			JsonObject o = new JsonObject();
			o.addProperty("authId", st.newId());
			o.addProperty("userId", r.user().userId);
			o.addProperty("worksId", tag.get("worksId").getAsString());
			o.addProperty("totalPrice", String.valueOf(Double.parseDouble(price) - Double.parseDouble(discount)));
			o.addProperty("state", "1");
			st.table("authOrders").add(o);
			JsonObject data = new JsonObject();
			data.addProperty("authId", o.get("authId").getAsString());
			data.addProperty("totalPrice", o.get("totalPrice").getAsString());
			return success(data);
		});

		// type 1: paid by the wallet's points (tianbao, as the pay screen compares the price with them) and then its
		// balance, with the wallet pay password; price answers what is left to pay. 2 WeChat, 3 Alipay: the whole price
		// goes through that service, whose stand-in never answers paid, so the order stays unpaid.
		s.userRoute("/tyjserver/order/orderAuthPay", r -> {
			Store.User me = r.user();
			JsonObject order = null;
			for (JsonObject o : st.table("authOrders")) {
				order = o.get("authId").getAsString().equals(r.param("orderId")) && o.get("userId").getAsString().equals(me.userId) ? o : order;
			}
			if (order == null || r.param("type") == null) {
				return state("illegal");
			}
			double total = order.get("totalPrice").getAsDouble();
			JsonObject data = new JsonObject();
			data.addProperty("orderId", order.get("authId").getAsString());
			if (!"1".equals(r.param("type"))) {
				data.addProperty("price", String.valueOf(total));
				return success(data);
			}
			if (me.walletPayPwd == null || !me.walletPayPwd.equals(r.param("password"))) {
				return state("errorPwd");
			}
			int points = (int) Math.min(me.points, Math.ceil(total));
			if (points + me.balance < total - 0.001) {
				return state("fail");
			}
			me.points -= points;
			me.balance = Math.round((me.balance - Math.max(0, total - points)) * 100) / 100.0;
			order.addProperty("state", "2");
			st.mark("payWrtInfo", me.userId, order.get("worksId").getAsString(), true);
			JsonObject record = new JsonObject();
			record.addProperty("userId", me.userId);
			record.addProperty("kind", "authPay");
			record.addProperty("amount", -total);
			record.addProperty("text", "作品认证信息");
			record.addProperty("time", System.currentTimeMillis());
			st.table("moneyRecords").add(record);
			data.addProperty("price", "0");
			return success(data);
		});

		// whether the user may list a tagged artwork in their shop (the tag read from the shop's collection management):
		// noSeller without a shop; goodsState OYT when it already is goods (on sale, reserved or off the shelf), else OK
		s.userRoute("/tyjserver/goods/verifyTag", r -> {
			JsonObject tag = tagOfWork(st, r.param("worksId"));
			if (tag == null) {
				return state("Illegal");
			}
			boolean seller = false;
			for (Store.Shop shop : st.shops.values()) {
				seller |= shop.userId.equals(r.user().userId);
			}
			if (!seller) {
				return state("noSeller");
			}
			String goodsState = "OK";
			for (Store.Goods g : st.goods.values()) {
				goodsState = tag.get("worksId").getAsString().equals(g.workId) && !"-1".equals(g.state) ? "OYT" : goodsState;
			}
			JsonObject data = new JsonObject();
			data.addProperty("goodsState", goodsState);
			return success(data);
		});

		// the author's signing of a tagged work, shared to the art circle: the signed work joins the author's works
		// library (libClass "sign", by day) and a post about it heads the art circle (table "artPosts"); others may not sign
		s.userRoute("/tyjserver/wrt/autogenerationBlog", r -> {
			JsonObject tag = tagOfWork(st, r.param("worksId"));
			if (tag == null) {
				return state("fail");
			}
			Store.Work w = st.works.get(tag.get("worksId").getAsString());
			if (!w.userId.equals(r.user().userId)) {
				return state("illegal");
			}
			Store.Work signed = new Store.Work();
			signed.id = st.newId();
			signed.userId = w.userId;
			signed.name = w.name;
			signed.author = w.author;
			signed.picture = w.picture;
			signed.height = w.height;
			signed.width = w.width;
			signed.description = w.description;
			signed.stampState = "1";
			signed.libClass = "sign";
			signed.day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
			st.works.put(signed.id, signed);
			JsonObject post = new JsonObject(), size = new JsonObject();
			post.addProperty("id", st.newId());
			post.addProperty("userId", w.userId);
			post.addProperty("content", "我签名认证了作品《" + w.name + "》");
			JsonArray pictures = new JsonArray(), sizes = new JsonArray();
			pictures.add(url(r, w.picture));
			size.addProperty("width", 64);
			size.addProperty("height", 64);
			sizes.add(size);
			post.add("pictures", pictures);
			post.add("sizes", sizes);
			post.addProperty("time", System.currentTimeMillis());
			st.table("artPosts").add(0, post);
			return state("success");
		});

		if (!s.routed("/tyjserver/payment/appAliPayReq")) {
			s.userRoute("/tyjserver/payment/appAliPayReq", r -> {
				JsonObject data = new JsonObject();
				String[][] fields = {{"body", "作品认证信息"}, {"input_charset", "utf-8"}, {"it_b_pay", "30m"},
						{"subject", "作品认证信息"}, {"total_fee", String.valueOf(r.param("nowPay"))}, {"sign_type", "RSA"},
						{"notify_url", r.base + "/tyjserver/payment/aliNotify"}, {"service", "mobile.securitypay.pay"},
						{"partner", "stand-in"}, {"seller_id", "stand-in"}, {"out_trade_no", String.valueOf(r.param("orderId"))},
						{"payment_type", "1"}};
				StringBuilder order = new StringBuilder();
				for (String[] f : fields) {
					data.addProperty(f[0], f[1]);
					order.append(order.length() == 0 ? "" : "&").append(f[0]).append("=\"").append(f[1]).append('"');
				}
				// the server signs the order string with its own key (the merchant key of a real backend)
				Signature rsa = Signature.getInstance("SHA1withRSA");
				rsa.initSign(ALIPAY_KEY.getPrivate());
				rsa.update(order.toString().getBytes(StandardCharsets.UTF_8));
				data.addProperty("sign", Base64.getEncoder().encodeToString(rsa.sign()));
				return success(data);
			});
		}
	}

	/**
	 * The certificate of a tagged artwork and whether this user may see it (its author, or paid: mark "payWrtInfo");
	 * null when the works id is no tagged artwork's.
	 */
	static JsonObject wrtInfo(Store st, Request r) {
		JsonObject tag = tagOfWork(st, r.param("worksId"));
		if (tag == null) {
			return null;
		}
		if (r.user() == null) {
			return state("noLogin");
		}
		Store.Work w = st.works.get(tag.get("worksId").getAsString());
		JsonObject info = tag.getAsJsonObject("worksInfo").deepCopy();
		for (String key : new String[] {"showPicture", "groupPicture", "labelPicture", "starmpPicture", "viewPicture"}) {
			info.addProperty(key, url(r, w.picture.replace(".png", "_" + key + ".png")));
		}
		JsonObject data = new JsonObject();
		data.add("worksInfo", info);
		data.addProperty("isAuthor", String.valueOf(w.userId.equals(r.user().userId)));
		data.addProperty("isPay", String.valueOf(st.has("payWrtInfo", r.user().userId, w.id)));
		data.addProperty("hasAuthorInfo", "true");
		return success(data);
	}

	static final String[] VISITS = {"visitOne", "visitTwo", "visitThree", "visitFour", "visitFive", "visitSix", "visitSeven"};

	static JsonObject tagOfUid(Store st, String uid) {
		for (JsonObject t : st.table("artworkTags")) {
			if (t.get("uid").getAsString().equalsIgnoreCase(String.valueOf(uid))) {
				return t;
			}
		}
		return null;
	}

	static JsonObject tagOfWork(Store st, String worksId) {
		for (JsonObject t : st.table("artworkTags")) {
			if (t.get("worksId").getAsString().equals(worksId)) {
				return t;
			}
		}
		return null;
	}

	/** The decimal works id a tag's 32 hex digits stand for (as CodeAndCMD.workIdDeal16To10 reads it). */
	static String worksId10(String hex) {
		int[] hexWidths = {2, 2, 4, 6, 4, 4, 10}, decWidths = {3, 3, 4, 8, 5, 5, 10};
		StringBuilder out = new StringBuilder();
		for (int k = 0, at = 0; k < hexWidths.length; at += hexWidths[k], k++) {
			String code = String.valueOf(Long.parseLong(hex.substring(at, at + hexWidths[k]), 16));
			out.append("0000000000".substring(0, decWidths[k] - code.length())).append(code);
		}
		return out.toString();
	}

	/** friend (both follow), focus (I follow), fans (follows me), noRelation */
	static String friendship(Store st, String me, String other) {
		boolean focus = st.has("follow", me, other), fans = st.has("follow", other, me);
		return focus && fans ? "friend" : focus ? "focus" : fans ? "fans" : "noRelation";
	}

	/** A work as the discover screens and the certificate page read it. */
	static JsonObject work(Request r, Store.Work w) {
		JsonObject o = new JsonObject();
		o.addProperty("worksId", w.id);
		o.addProperty("worksName", w.name);
		o.addProperty("showPicture", url(r, w.picture));
		o.addProperty("viewPicture", url(r, w.picture));
		o.addProperty("height", w.height);
		o.addProperty("width", w.width);
		o.addProperty("textDescription", w.description);
		o.addProperty("firstClass", w.classify);
		o.addProperty("secondClass", (String) null);
		o.addProperty("thirdClass", (String) null);
		JsonObject time = new JsonObject();
		time.addProperty("time", String.valueOf(w.created));
		o.add("foundTime", time);
		return o;
	}

	/** Other users of the seed with their published sets and works (the artists the discover tab shows). */
	private static void seedArtists(Store st, JsonObject seed) {
		for (JsonElement e : seed.getAsJsonArray("artists")) {
			JsonObject a = e.getAsJsonObject();
			Store.User u = st.addUser(a.get("phone").getAsString(), "seed-" + a.get("phone").getAsString(),
					a.get("nickName").getAsString());
			u.portrait = a.get("portrait").getAsString();
			u.signature = a.get("signature").getAsString();
			u.artistState = "1";
			for (JsonElement se : a.getAsJsonArray("sets")) {
				Store.WorksSet set = new Store.WorksSet();
				set.id = st.newId();
				set.userId = u.userId;
				set.name = se.getAsJsonObject().get("name").getAsString();
				st.sets.put(set.id, set);
				for (JsonElement we : se.getAsJsonObject().getAsJsonArray("works")) {
					JsonObject wo = we.getAsJsonObject();
					Store.Work w = new Store.Work();
					w.id = st.newId();
					w.userId = u.userId;
					w.setId = set.id;
					w.author = u.nickName;
					w.name = wo.get("name").getAsString();
					w.picture = wo.get("picture").getAsString();
					w.height = wo.get("height").getAsString();
					w.width = wo.get("width").getAsString();
					w.description = wo.get("description").getAsString();
					w.classify = wo.get("classify").getAsString();
					st.works.put(w.id, w);
					set.workIds.add(w.id);
				}
			}
		}
	}

	/** News by plate, one article, its comments (table "newsComments") and likes (mark "likeNews"). */
	private static void registerNews(StubServer s, Store st) {
		JsonObject plates = s.seed.getAsJsonObject("plates");

		// a plate's news, newest first (the same path serves the plate lists and the picture explainer)
		s.route("/tyjserver/2017.2.6/news/news", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject n : st.news) {
				if (n.get("plateId").getAsString().equals(r.param("plateId"))) {
					list.add(0, n);
				}
			}
			int pageSize = number(r.param("pageSize"), 10), page = number(r.param("page"), 1);
			JsonArray news = new JsonArray();
			for (JsonObject n : Home.page(list, page, pageSize)) {
				news.add(newsItem(r, n, plates));
			}
			JsonObject data = new JsonObject();
			data.addProperty("pageCount", Home.pages(list.size(), pageSize));
			data.add("news", news);
			return success(data);
		});

		// one article; reading it counts a view. proNews / nextNews: its neighbours in its plate
		s.route("/tyjserver/2017.2.6/news/singleNews", r -> {
			JsonObject n = news(st, r.param("newsId"));
			if (n == null) {
				return state("error");
			}
			n.addProperty("viewedNum", n.get("viewedNum").getAsInt() + 1);
			List<JsonObject> plate = new ArrayList<>();
			for (JsonObject o : st.news) {
				if (o.get("plateId").equals(n.get("plateId"))) {
					plate.add(0, o);
				}
			}
			int at = plate.indexOf(n);
			JsonObject item = newsItem(r, n, plates);
			item.addProperty("viewedNum", n.get("viewedNum").getAsInt());
			JsonObject time = new JsonObject();
			time.addProperty("time", n.has("updateTime") ? n.get("updateTime").getAsLong() : 1489000000000L);
			item.add("updateTime", time);
			item.add("proNews", neighbour(at > 0 ? plate.get(at - 1) : null));
			item.add("nextNews", neighbour(at < plate.size() - 1 ? plate.get(at + 1) : null));
			JsonObject data = new JsonObject();
			data.add("news", item);
			return success(data);
		});

		s.route("/tyjserver/2017.2.6/news/getCommentsByNewsId", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject c : st.table("newsComments")) {
				if (c.get("newsId").getAsString().equals(r.param("newsId"))) {
					list.add(0, c);
				}
			}
			int pageSize = number(r.param("pageSize"), 10), page = number(r.param("page"), 1);
			JsonArray comments = new JsonArray();
			for (JsonObject c : Home.page(list, page, pageSize)) {
				JsonObject o = c.deepCopy();
				Store.User u = st.userById(c.get("userId").getAsString());
				o.addProperty("nickName", u.nickName);
				o.addProperty("portrait", url(r, u.portrait));
				comments.add(o);
			}
			JsonObject data = new JsonObject();
			data.addProperty("pageCount", String.valueOf(Home.pages(list.size(), pageSize)));
			data.addProperty("count", String.valueOf(list.size()));
			data.add("comments", comments);
			return success(data);
		});

		// a comment (kind 1), or a reply to a commenter (kind 2: commentatorUserId is the user replied to)
		s.userRoute("/tyjserver/2017.2.6/news/publishComment", r -> {
			JsonObject n = news(st, r.param("newsId"));
			String content = r.required("content");
			if (n == null || content == null) {
				return state("Illegal");
			}
			Store.User to = r.required("commentatorUserId") == null ? null : st.userById(r.required("commentatorUserId"));
			JsonObject c = new JsonObject();
			c.addProperty("commentId", st.newId());
			c.addProperty("newsId", n.get("newsId").getAsString());
			c.addProperty("userId", r.user().userId);
			c.addProperty("content", content);
			c.addProperty("anonymous", r.param("anonymous") == null ? "0" : r.param("anonymous"));
			c.addProperty("kind", to == null ? "1" : "2");
			c.addProperty("receId", to == null ? "" : to.userId);
			c.addProperty("receNick", to == null ? "" : to.nickName);
			JsonObject time = new JsonObject();
			time.addProperty("time", System.currentTimeMillis());
			c.add("commentDate", time);
			st.table("newsComments").add(c);
			n.addProperty("commentNum", n.get("commentNum").getAsInt() + 1);
			if (to != null) {
				st.notify(to.userId, r.user().userId, "comment", n.get("newsId").getAsString(), content);
			}
			JsonObject data = new JsonObject();
			data.addProperty("id", c.get("commentId").getAsString());
			return success(data);
		});

		// only the commenter deletes a comment
		s.userRoute("/tyjserver/2017.2.6/news/delCommentById", r -> {
			for (JsonObject c : st.table("newsComments")) {
				if (c.get("commentId").getAsString().equals(r.param("commentId"))
						&& c.get("userId").getAsString().equals(r.user().userId)) {
					st.table("newsComments").remove(c);
					JsonObject n = news(st, c.get("newsId").getAsString());
					n.addProperty("commentNum", n.get("commentNum").getAsInt() - 1);
					return state("success");
				}
			}
			return state("error");
		});

		// like / unlike: data.like "likeEnter" when now liked
		s.userRoute("/tyjserver/2017.2.6/news/likeNews", r -> {
			JsonObject n = news(st, r.param("newsId"));
			if (n == null) {
				return state("error");
			}
			boolean on = st.toggle("likeNews", r.user().userId, n.get("newsId").getAsString());
			n.addProperty("agreeNum", n.get("agreeNum").getAsInt() + (on ? 1 : -1));
			JsonObject data = new JsonObject();
			data.addProperty("like", on ? "likeEnter" : "likeCancel");
			return success(data);
		});

		s.userRoute("/tyjserver/2017.2.6/news/getLikeState", r -> {
			JsonObject data = new JsonObject();
			data.addProperty("likeState", st.has("likeNews", r.user().userId, String.valueOf(r.param("newsId"))) ? "like" : "unlike");
			return success(data);
		});
	}

	static JsonObject news(Store st, String newsId) {
		for (JsonObject n : st.news) {
			if (n.get("newsId").getAsString().equals(newsId)) {
				return n;
			}
		}
		return null;
	}

	/** A news row as the lists and the article read it (counts as strings). */
	private static JsonObject newsItem(Request r, JsonObject n, JsonObject plates) {
		JsonObject o = new JsonObject();
		for (String key : new String[] {"newsId", "newsTitle", "newsProfile", "recommendedIndex", "recommendedReason"}) {
			o.addProperty(key, n.has(key) ? n.get(key).getAsString() : null);
		}
		String plateId = n.get("plateId").getAsString();
		o.addProperty("plateName", plates.get(plateId).getAsString());
		o.addProperty("newsLable", plates.get(plateId).getAsString());
		o.addProperty("classify", plateId);
		o.addProperty("newsImage", url(r, n.get("newsImage").getAsString()));
		o.addProperty("newsContent", n.get("newsContent").getAsString().replace("src=\"/", "src=\"" + r.base + "/"));
		o.addProperty("originalLink", "艺术资讯");
		for (String key : new String[] {"viewedNum", "commentNum", "agreeNum"}) {
			o.addProperty(key, n.get(key).getAsString());
		}
		return o;
	}

	private static JsonObject neighbour(JsonObject n) {
		JsonObject o = new JsonObject();
		o.addProperty("newsId", n == null ? null : n.get("newsId").getAsString());
		o.addProperty("newsTitle", n == null ? null : n.get("newsTitle").getAsString());
		return o;
	}

	private static KeyPair alipayKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
