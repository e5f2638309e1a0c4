package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/**
 * Mall buying and goods management endpoints (search, goods detail, collections, addresses, orders, payment, bills).
 * Goods as the buyer sees them: "1" on sale, "2" reserved (in an order not paid yet), "3" sold, "4" off the shelf
 * (the goods management tabs' states); the Store's Goods.state stays "1" / "0" / "-1", the stock tells the rest.
 * Tables: "mallCarts" {userId, goodsId, num}, "mallAddresses" {receiveId, userId, name, tel, province, city, area,
 * addr, postcode, state ("1" the default)}, "billRecords" {userId, time, category, type, payType, amount, profile,
 * state}, "mallPayGroups" {id, orderIds} (one create over several shops pays as one).
 */
final class MallBuy {

	private MallBuy() {
	}

	static void register(StubServer s) {
		Store st = s.store;

		// ---- goods detail

		s.route("/tyjserver/goods/viewDetails", r -> {
			Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
			if (g == null || "-1".equals(g.state)) {
				return state("error");
			}
			g.views++;
			return success(detail(st, r, g));
		});

		s.route("/tyjserver/goods/suGoods", r -> {
			Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
			if (g == null) {
				return state("error");
			}
			JsonObject data = new JsonObject();
			data.addProperty("goodsState", shown(st, g));
			data.addProperty("shopUserId", g.userId);
			return success(data);
		});

		s.route("/tyjserver/goods/goodsImages", r -> {
			Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
			if (g == null) {
				return state("error");
			}
			Store.Work w = g.workId == null ? null : st.works.get(g.workId);
			Store.User author = st.userById(w != null ? w.userId : g.userId);
			JsonObject info = new JsonObject();
			info.addProperty("goodsName", g.name);
			info.addProperty("viewPicture", url(r, g.picture));
			info.addProperty("width", w == null || w.width == null ? "0" : w.width);
			info.addProperty("height", w == null || w.height == null ? "0" : w.height);
			info.addProperty("firstClass", kind(st, g));
			info.addProperty("threeClass", w == null || w.classify == null ? "" : w.classify);
			info.addProperty("worksYear", "·" + new java.text.SimpleDateFormat("yyyy").format(w == null ? g.created : w.created));
			info.addProperty("authorName", w != null && w.author != null ? w.author : author == null ? "" : author.nickName);
			info.addProperty("scene", "客厅*书房");
			JsonArray extra = new JsonArray();
			List<String> pictures = new ArrayList<>(g.pictures);
			if (w != null) {
				pictures.addAll(w.details.values());
			}
			for (String p : pictures) {
				JsonObject e = new JsonObject();
				e.addProperty("imgUrl", url(r, p));
				e.addProperty("imageDes", g.name);
				extra.add(e);
			}
			JsonObject data = new JsonObject();
			data.add("goodsInfos", info);
			data.add("extraImages", extra);
			return success(data);
		});

		// the same kind of goods (the first class), on sale, from any shop
		s.route("/tyjserver/goods/similarGoods", r -> {
			Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
			if (g == null) {
				return state("error");
			}
			JsonArray list = new JsonArray();
			for (Store.Goods o : st.goods.values()) {
				if (o != g && "1".equals(shown(st, o)) && kind(st, o).equals(kind(st, g)) && list.size() < 10) {
					list.add(item(st, r, o));
				}
			}
			return success(list);
		});

		route(s, "/tyjserver/goods/findsGoodsState", false, r -> {
			Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
			if (g == null) {
				return state("error");
			}
			JsonObject o = state("success");
			JsonObject date = new JsonObject();
			date.addProperty("state", shown(st, g));
			o.add("date", date);
			return o;
		});

		// ---- collect, cart, buy now

		s.userRoute("/tyjserver/buyer/isGoodsCollect", r -> {
			String id = r.required("goodsId");
			if (id == null) {
				return state("illegal");
			}
			JsonObject o = state("success");
			o.addProperty("data", String.valueOf(st.has("collectGoods", r.user().userId, id)));
			return o;
		});
		s.userRoute("/tyjserver/buyer/collectGoods", r -> collect(st, r, true));
		s.userRoute("/tyjserver/buyer/cancelGoodsCollect", r -> collect(st, r, false));

		s.userRoute("/tyjserver/buyer/getCartByGoodsId", r -> {
			String id = r.required("goodsId");
			if (id == null) {
				return state("illegal");
			}
			JsonObject data = new JsonObject();
			data.addProperty("state", cartRow(st, r.user().userId, id) == null ? "0" : "1");
			return success(data);
		});

		route(s, "/tyjserver/buyer/saveCart", true, r -> {
			Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
			if (g == null) {
				return state("illegal");
			}
			String userId = r.user().userId;
			if (cartRow(st, userId, g.id) != null || g.userId.equals(userId) || !"1".equals(shown(st, g))) {
				return state("fail");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userId", userId);
			row.addProperty("goodsId", g.id);
			row.addProperty("num", 1);
			st.table("mallCarts").add(row);
			return state("success");
		});

		// buying now: the goods must still be on sale and not the buyer's own
		s.userRoute("/tyjserver/buyer/nowBuy", r -> {
			Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
			if (g == null || g.userId.equals(r.user().userId) || !"1".equals(shown(st, g))) {
				return state("illegal");
			}
			return state("success");
		});

		// ---- addresses

		s.userRoute("/tyjserver/buyer/getDefault", r -> {
			for (JsonObject a : addresses(st, r.user().userId)) {
				if ("1".equals(a.get("state").getAsString())) {
					return success(a);
				}
			}
			return state("none");
		});

		s.userRoute("/tyjserver/buyer/getReceive", r -> {
			List<JsonObject> mine = addresses(st, r.user().userId);
			int pageSize = Home.number(r.param("pageSize"), 20), page = Home.number(r.param("page"), 1);
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * pageSize; i < Math.min(mine.size(), page * pageSize); i++) {
				list.add(mine.get(i));
			}
			return success(list);
		});

		s.userRoute("/tyjserver/buyer/saveReceiveAddr", r -> saveAddress(st, r, null));
		s.userRoute("/tyjserver/buyer/editReceiveAddr", r -> {
			JsonObject a = address(st, r.user().userId, r.param("receiveId"));
			return a == null ? state("illegal") : saveAddress(st, r, a);
		});
		s.userRoute("/tyjserver/buyer/signDefault", r -> {
			JsonObject a = address(st, r.user().userId, r.param("receiveId"));
			if (a == null) {
				return state("illegal");
			}
			makeDefault(st, r.user().userId, a);
			return state("success");
		});
		s.userRoute("/tyjserver/buyer/delReceiveAddr", r -> {
			JsonObject a = address(st, r.user().userId, r.param("receiveId"));
			if (a == null) {
				return state("illegal");
			}
			st.table("mallAddresses").remove(a);
			return state("success");
		});

		// ---- inviter (a bound inviter gives 10% off goods of goodsType "1")

		route(s, "/tyjserver/active/isBinding", true, r -> {
			JsonObject data = new JsonObject();
			data.addProperty("state", r.user().inviterId != null);
			return success(data);
		});

		route(s, "/tyjserver/code/queryUserInfo", true, r -> {
			String info = r.required("Info");
			if (info == null) {
				return state("illegal");
			}
			Store.User u = inviter(st, info);
			if (u == null || u.userId.equals(r.user().userId)) {
				return state("fail");
			}
			JsonObject data = new JsonObject();
			data.addProperty("nickName", u.nickName);
			data.addProperty("portrait", url(r, u.portrait));
			data.addProperty("signature", u.signature);
			data.addProperty("userId", u.userId);
			return success(data);
		});

		route(s, "/tyjserver/active/bindingInviteRelation", true, r -> {
			String info = r.required("info");
			Store.User u = info == null ? null : inviter(st, info);
			Store.User me = r.user();
			if (u == null || u.userId.equals(me.userId)) {
				return state("illegal");
			}
			if (me.inviterId == null) {
				me.inviterId = u.userId;
			}
			return state("success");
		});

		// ---- orders: created from the goods ids (one order a shop), reserving the goods; paid by points and balance

		s.userRoute("/tyjserver/order/create", r -> {
			Store.User me = r.user();
			List<String> ids = idList(r.param("goodsIds"));
			JsonObject address = address(st, me.userId, r.param("receiveId"));
			if (ids.isEmpty() || address == null) {
				return state("illegal");
			}
			JsonArray gone = new JsonArray();
			Map<String, List<Store.Goods>> byShop = new LinkedHashMap<>();
			for (String id : ids) {
				Store.Goods g = st.goods.get(id);
				if (g == null) {
					return state("illegal");
				}
				if (!"1".equals(shown(st, g)) || g.userId.equals(me.userId)) {
					JsonObject o = new JsonObject();
					o.addProperty("goodsId", g.id);
					o.addProperty("imgUrl", url(r, g.picture));
					o.addProperty("name", g.name);
					o.addProperty("state", shown(st, g));
					gone.add(o);
				}
				byShop.computeIfAbsent(g.shopId, k -> new ArrayList<>()).add(g);
			}
			if (gone.size() > 0) {
				JsonObject o = state("reserveFail");
				o.add("data", gone);
				return o;
			}
			double price = 0, original = 0, discount = 0;
			int maxPoints = 0;
			List<String> orderIds = new ArrayList<>();
			for (List<Store.Goods> shopGoods : byShop.values()) {
				Store.Order order = new Store.Order();
				order.id = st.newId();
				order.buyerId = me.userId;
				order.shopId = shopGoods.get(0).shopId;
				order.state = "1";
				order.addressId = address.get("receiveId").getAsString();
				for (Store.Goods g : shopGoods) {
					double off = me.inviterId != null && "1".equals(g.goodsType) ? round(g.price * 0.1) : 0;
					JsonObject line = new JsonObject();
					line.addProperty("goodsId", g.id);
					line.addProperty("name", g.name);
					line.addProperty("picture", g.picture);
					line.addProperty("price", g.price - off);
					line.addProperty("num", 1);
					order.lines.add(line);
					order.amount = round(order.amount + g.price - off);
					original += g.price;
					discount += off;
					maxPoints += (int) (g.price * Home.number(g.goodsRate, 0) / 100);
					g.stock--;
					st.table("mallCarts").remove(cartRow(st, me.userId, g.id));
				}
				st.orders.put(order.id, order);
				orderIds.add(order.id);
				price += order.amount;
			}
			String orderId = orderIds.get(0);
			if (orderIds.size() > 1) {
				JsonObject group = new JsonObject();
				orderId = st.newId();
				group.addProperty("id", orderId);
				group.add("orderIds", StubServer.GSON.toJsonTree(orderIds));
				st.table("mallPayGroups").add(group);
			}
			JsonObject data = new JsonObject();
			data.addProperty("orderId", orderId);
			data.addProperty("price", money(price));
			data.addProperty("maxTianbao", String.valueOf(maxPoints));
			data.addProperty("discount", money(discount));
			data.addProperty("originalCost", money(original));
			return success(data);
		});

		// type 1: points (tianbao) and balance cover the whole price, with the buyer's pay password; 2 WeChat, 3 Alipay:
		// the rest (money) goes through that service, whose stand-in never answers paid, so nothing moves yet
		s.userRoute("/tyjserver/order/pay", r -> {
			Store.User me = r.user();
			List<Store.Order> orders = payOrders(st, me.userId, r.param("orderId"));
			String type = r.param("type");
			if (orders == null || type == null) {
				return state("illegal");
			}
			double amount = 0;
			int maxPoints = 0;
			for (Store.Order o : orders) {
				amount += o.amount;
				for (JsonObject line : o.lines) {
					Store.Goods g = st.goods.get(line.get("goodsId").getAsString());
					maxPoints += g == null ? 0 : (int) (g.price * Home.number(g.goodsRate, 0) / 100);
				}
			}
			amount = round(amount);
			int points = r.param("tianbao") == null ? 0 : (int) Double.parseDouble(r.param("tianbao"));
			double balance = r.param("balance") == null ? 0 : Double.parseDouble(r.param("balance"));
			if (points < 0 || balance < 0 || points > me.points || points > maxPoints || balance > me.balance + 0.001) {
				return state("illegal");
			}
			JsonObject data = new JsonObject();
			data.addProperty("orderId", r.param("orderId"));
			if (!"1".equals(type)) {
				data.addProperty("price", money(Math.max(0, amount - points - balance)));
				return success(data);
			}
			if (me.buyerPayPwd == null || !me.buyerPayPwd.equals(r.param("password"))) {
				return state("errorPwd");
			}
			if (points + balance < amount - 0.001) {
				return state("illegal");
			}
			double fromBalance = round(Math.max(0, amount - points));
			me.points -= Math.min(points, (int) Math.ceil(amount));
			me.balance = round(me.balance - fromBalance);
			for (Store.Order o : orders) {
				o.state = "2";
				for (JsonObject line : o.lines) {
					Store.Goods g = st.goods.get(line.get("goodsId").getAsString());
					if (g != null) {
						g.sold++;
					}
				}
				Store.Shop shop = st.shops.get(o.shopId);
				st.notify(shop == null ? null : shop.userId, me.userId, "system", o.id, "您有新的订单已付款，请尽快发货");
			}
			bill(st, me.userId, "5", "1", fromBalance, "购买藏品");
			data.addProperty("price", "0");
			return success(data);
		});

		// ---- the account (shared with the wallet's screens: answered here only when the wallet doesn't)

		route(s, "/tyjserver/account/queryAcctInfo", true, r -> {
			JsonObject data = new JsonObject();
			data.addProperty("tianbao", String.valueOf(r.user().points));
			data.addProperty("available", money(r.user().balance));
			return success(data);
		});
		route(s, "/tyjserver/account/existsAcctPwd", true, r -> state(r.user().buyerPayPwd == null ? "fail" : "success"));
		// isRealName: "3" verified (an idCard on record), "0" not yet
		route(s, "/tyjserver/account/isBindAli", true, r -> {
			JsonObject data = new JsonObject();
			data.addProperty("isRealName", r.user().idCard == null ? "0" : "3");
			return success(data);
		});
		route(s, "/tyjserver/payment/appWxPayReq", true, r -> {
			JsonObject data = new JsonObject();
			data.addProperty("appid", "stand-in");
			data.addProperty("partnerid", "stand-in");
			data.addProperty("prepayid", "wx" + st.newId());
			data.addProperty("noncestr", st.newId());
			data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			data.addProperty("package", "Sign=WXPay");
			data.addProperty("sign", "stand-in");
			return success(data);
		});
	}

	/** An endpoint another area's screens call too: registered only when that area hasn't. */
	private static void route(StubServer s, String path, boolean user, StubServer.Handler h) {
		if (!s.routed(path)) {
			if (user) {
				s.userRoute(path, h);
			} else {
				s.route(path, h);
			}
		}
	}

	/** The goods' state as the buyer's screens and the management tabs see it (see the class comment). */
	static String shown(Store st, Store.Goods g) {
		if ("-1".equals(g.state)) {
			return "-1";
		}
		if ("0".equals(g.state)) {
			return "4";
		}
		if (g.stock > 0) {
			return "1";
		}
		for (Store.Order o : st.orders.values()) {
			if ("1".equals(o.state)) {
				for (JsonObject line : o.lines) {
					if (g.id.equals(line.get("goodsId").getAsString())) {
						return "2";
					}
				}
			}
		}
		return "3";
	}

	/** The goods' first class: its type, or its work's class. */
	static String kind(Store st, Store.Goods g) {
		Store.Work w = g.workId == null ? null : st.works.get(g.workId);
		return g.typeId != null ? g.typeId : w != null && w.classify != null ? w.classify : "国画";
	}

	/** A goods item of a list (search, shop, similar, collections). */
	static JsonObject item(Store st, Request r, Store.Goods g) {
		JsonObject o = new JsonObject();
		o.addProperty("goodsType", g.goodsType);
		o.addProperty("goodsId", g.id);
		o.addProperty("goodsName", g.name);
		o.addProperty("mainImage", url(r, g.picture));
		o.addProperty("goodsRate", g.goodsRate);
		o.addProperty("orgPrice", money(g.price));
		o.addProperty("newPrice", money(g.price));
		o.addProperty("price", money(g.price));
		o.addProperty("browseCount", String.valueOf(g.views));
		o.addProperty("browserCount", String.valueOf(g.views));
		o.addProperty("state", shown(st, g));
		return o;
	}

	private static JsonObject detail(Store st, Request r, Store.Goods g) {
		Store.Work w = g.workId == null ? null : st.works.get(g.workId);
		Store.Shop shop = st.shops.get(g.shopId);
		String authorId = w != null ? w.userId : g.userId;
		Store.User author = st.userById(authorId);
		JsonObject d = item(st, r, g);
		d.addProperty("goodDes", g.description != null ? g.description : w == null ? null : w.description);
		d.addProperty("firstClass", kind(st, g));
		d.addProperty("material", w != null && w.classify != null ? w.classify : "纸本");
		d.addProperty("skill", "");
		d.addProperty("goodsSize", (w == null || w.width == null ? "50" : w.width) + "*" + (w == null || w.height == null ? "50" : w.height));
		d.addProperty("shopId", g.shopId);
		d.addProperty("shopName", shop == null ? "" : shop.name);
		d.addProperty("shopUserId", g.userId);
		d.addProperty("logoUrl", url(r, shop == null ? null : shop.picture));
		d.addProperty("viewPicture", url(r, g.picture));
		int selling = 0, traded = 0;
		for (Store.Goods o : st.goods.values()) {
			if (o.shopId != null && o.shopId.equals(g.shopId)) {
				selling += "1".equals(shown(st, o)) ? 1 : 0;
				traded += o.sold;
			}
		}
		d.addProperty("sellingCount", String.valueOf(selling));
		d.addProperty("tradedCount", String.valueOf(traded));
		int works = 0;
		for (Store.Work o : st.works.values()) {
			works += o.userId != null && o.userId.equals(authorId) ? 1 : 0;
		}
		d.addProperty("authorId", authorId);
		d.addProperty("authorName", w != null && w.author != null ? w.author : author == null ? "" : author.nickName);
		d.addProperty("authorPortrait", url(r, author == null ? null : author.portrait));
		d.addProperty("worksCount", String.valueOf(works));
		d.addProperty("authorFansCount", String.valueOf(st.markers("follow", authorId).size()));
		return d;
	}

	private static Object collect(Store st, Request r, boolean on) {
		Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
		if (g == null) {
			return state("illegal");
		}
		if (st.mark("collectGoods", r.user().userId, g.id, on) && on) {
			st.notify(g.userId, r.user().userId, "collect", g.id, "收藏了您的藏品《" + g.name + "》");
		}
		return state("success");
	}

	static JsonObject cartRow(Store st, String userId, String goodsId) {
		for (JsonObject c : st.table("mallCarts")) {
			if (userId.equals(c.get("userId").getAsString()) && goodsId.equals(c.get("goodsId").getAsString())) {
				return c;
			}
		}
		return null;
	}

	private static List<JsonObject> addresses(Store st, String userId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : st.table("mallAddresses")) {
			if (userId.equals(a.get("userId").getAsString())) {
				out.add(a);
			}
		}
		return out;
	}

	private static JsonObject address(Store st, String userId, String receiveId) {
		for (JsonObject a : addresses(st, userId)) {
			if (a.get("receiveId").getAsString().equals(receiveId)) {
				return a;
			}
		}
		return null;
	}

	private static void makeDefault(Store st, String userId, JsonObject a) {
		for (JsonObject o : addresses(st, userId)) {
			o.addProperty("state", o == a ? "1" : "0");
		}
	}

	private static Object saveAddress(Store st, Request r, JsonObject a) {
		String name = r.required("receName"), tel = r.required("contactPhone"), province = r.required("reProvince"),
				city = r.required("reCity"), area = r.required("reCounty"), addr = r.required("reStreet");
		if (name == null || tel == null || province == null || city == null || area == null || addr == null) {
			return state("illegal");
		}
		String userId = r.user().userId;
		if (a == null) {
			a = new JsonObject();
			a.addProperty("receiveId", st.newId());
			a.addProperty("userId", userId);
			a.addProperty("state", "0");
			st.table("mallAddresses").add(a);
		}
		a.addProperty("name", name);
		a.addProperty("tel", tel);
		a.addProperty("province", province);
		a.addProperty("city", city);
		a.addProperty("area", area);
		a.addProperty("addr", addr);
		a.addProperty("postcode", r.param("postcode") == null ? "" : r.param("postcode"));
		if ("1".equals(r.param("signDefault")) || addresses(st, userId).size() == 1) {
			makeDefault(st, userId, a);
		}
		return state("success");
	}

	/** The inviter an invite code, phone or user id names. */
	private static Store.User inviter(Store st, String info) {
		for (Store.User u : st.users.values()) {
			if (info.equals(u.inviteCode) || info.equals(u.phone) || info.equals(u.userId)) {
				return u;
			}
		}
		return null;
	}

	/** The buyer's orders still to pay under an order id or a pay group id; null if there are none. */
	private static List<Store.Order> payOrders(Store st, String userId, String id) {
		List<String> ids = new ArrayList<>();
		ids.add(String.valueOf(id));
		for (JsonObject g : st.table("mallPayGroups")) {
			if (g.get("id").getAsString().equals(id)) {
				ids.clear();
				for (com.google.gson.JsonElement e : g.getAsJsonArray("orderIds")) {
					ids.add(e.getAsString());
				}
			}
		}
		List<Store.Order> out = new ArrayList<>();
		for (String oid : ids) {
			Store.Order o = st.orders.get(oid);
			if (o == null || !userId.equals(o.buyerId) || !"1".equals(o.state)) {
				return null;
			}
			out.add(o);
		}
		return out;
	}

	/** "[a, b]" or "a,b" as a list of ids. */
	static List<String> idList(String ids) {
		List<String> out = new ArrayList<>();
		if (ids != null) {
			for (String id : ids.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
				if (!id.trim().isEmpty()) {
					out.add(id.trim());
				}
			}
		}
		return out;
	}

	/** A bill record (the bill list's filter types: 1 points top-up, 2 balance top-up, 3 refund, 4 withdrawal, 5 spend, 6 income, 7 pending). */
	static void bill(Store st, String userId, String type, String payType, double amount, String profile) {
		JsonObject b = new JsonObject();
		b.addProperty("userId", userId);
		b.addProperty("time", System.currentTimeMillis());
		b.addProperty("category", type);
		b.addProperty("type", type);
		b.addProperty("payType", payType);
		b.addProperty("amount", money(amount));
		b.addProperty("profile", profile);
		b.addProperty("state", "1");
		st.table("billRecords").add(b);
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}
}
