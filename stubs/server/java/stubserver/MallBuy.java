/*
 * Registers request handlers on the given StubServer that read and change its shared Store, and
 * register ends by calling registerLists, so one call sets up every path here. Paths sent through
 * the private route helper are added only when no handler holds them yet, so which handler answers
 * depends on whether another area registered that path first. Goods state is never stored as the
 * buyer sees it: shown works it out on each call by scanning every order line. Order create checks
 * every listed goods before it writes anything and makes one order per shop. It groups the order
 * ids under a new pay-group id when there are several shops, and payOrders turns either kind of id
 * back into the unpaid orders. Paying with points and balance updates the buyer's totals, marks
 * each order "2", and adds bill rows and notices, which the bill and message lists here read back.
 */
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
 * (the goods management tabs' states); the Store's Goods.state stays "1" / "0" / "-1", the orders tell the rest:
 * an order to pay ("1") holding the goods reserves them, a paid one ("2"-"4") has sold them, a cancelled one ("0")
 * frees them. Paying adds one to Goods.sold.
 * Orders: state "1" when created, "2" once paid; paid by points and balance with the account pay password (the
 * wallet's walletPayPwd, which existsAcctPwd reports and SetPasswordAct sets); the money stays with the order.
 * Tables: "mallCarts" {userId, goodsId, num}, "mallAddresses" {receiveId, userId, name, tel, province, city, area,
 * addr, postcode, state ("1" the default)}, "billRecords" {userId, time, filter, category, type, payType, amount,
 * profile, state} (the bill list also shows the wallet's "moneyRecords"), "mallPayGroups" {id, orderIds} (one create
 * over several shops pays as one). Marks: "collectGoods", "collectShop".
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
			// the listed size "L*W" is shown height first, as the 藏品 tab shows goodsSize
			String[] listed = g.size == null ? new String[0] : g.size.split("\\*");
			info.addProperty("width", listed.length > 1 ? listed[1] : w == null || w.width == null ? "0" : w.width);
			info.addProperty("height", listed.length > 1 ? listed[0] : w == null || w.height == null ? "0" : w.height);
			info.addProperty("firstClass", Mall.classPart(w, 0));
			info.addProperty("threeClass", Mall.classPart(w, 1));
			info.addProperty("worksYear", "·" + new java.text.SimpleDateFormat("yyyy").format(w == null ? g.created : w.created));
			info.addProperty("authorName", w != null && w.author != null ? w.author : author == null ? "" : author.nickName);
			info.addProperty("scene", g.scene != null ? g.scene : "客厅*书房");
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

		// the same kind of goods (the first class), on sale, from any shop, newest first
		s.route("/tyjserver/goods/similarGoods", r -> {
			Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
			if (g == null) {
				return state("error");
			}
			JsonArray list = new JsonArray();
			List<Store.Goods> all = new ArrayList<>(st.goods.values());
			for (int i = all.size() - 1; i >= 0; i--) {
				Store.Goods o = all.get(i);
				if (o != g && "1".equals(shown(st, o)) && kind(st, o).equals(kind(st, g)) && list.size() < 10) {
					list.add(item(st, r, o));
				}
			}
			return success(list);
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
			for (JsonObject item : Home.page(mine, page, pageSize)) {
				list.add(item);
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

		// ---- orders: created from the goods ids (one order a shop), reserving the goods; a bound inviter gives 10% off
		// goods of goodsType "1"; paid by points and balance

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
			// the account pay password: the one the pay screen asks existsAcctPwd about and SetPasswordAct sets (Wallet)
			if (me.walletPayPwd == null || !me.walletPayPwd.equals(r.param("password"))) {
				return state("errorPwd");
			}
			if (points + balance < amount - 0.001) {
				return state("illegal");
			}
			double fromBalance = round(Math.max(0, amount - points));
			int usedPoints = Math.min(points, (int) Math.ceil(amount));
			me.points -= usedPoints;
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
				if (shop != null) {
					bill(st, shop.userId, "7", "1", "2", "2", money(o.amount), "出售藏品，订单" + o.id, "1");
				}
			}
			if (usedPoints > 0) {
				bill(st, me.userId, "5", "1", "3", "1", String.valueOf(usedPoints), "购买藏品", "2");
			}
			if (fromBalance > 0) {
				bill(st, me.userId, "5", "1", "3", "2", money(fromBalance), "购买藏品", "2");
			}
			st.notify(me.userId, null, "system", orders.get(0).id, "您的订单已付款成功，等待卖家发货");
			data.addProperty("price", "0");
			return success(data);
		});

		registerLists(s);
	}

	/** Search, collections, goods management, bills, messages: the rest of the area's endpoints. */
	static void registerLists(StubServer s) {
		Store st = s.store;

		// shops by name; firstResult is the page number (10 a page)
		route(s, "/tyjserver/seller/appSearchShop", false, r -> {
			List<Store.Shop> found = new ArrayList<>();
			String word = r.param("sercheInfo") == null ? "" : r.param("sercheInfo").trim();
			for (Store.Shop sh : st.shops.values()) {
				if (sh.name != null && sh.name.contains(word)) {
					found.add(sh);
				}
			}
			return shopPage(st, r, found, Home.number(r.param("firstResult"), 1));
		});

		// my collected goods (pageIndex is the page size the screen sends)
		s.userRoute("/tyjserver/goods/collecGoods", r -> {
			List<Store.Goods> found = new ArrayList<>();
			List<String> ids = st.targets("collectGoods", r.user().userId);
			for (int i = ids.size() - 1; i >= 0; i--) {
				Store.Goods g = st.goods.get(ids.get(i));
				if (g != null && !"-1".equals(g.state)) {
					found.add(g);
				}
			}
			int pageSize = Home.number(r.param("pageIndex"), 12);
			return goodsPage(st, r, found, pageSize);
		});

		route(s, "/tyjserver/buyer/queryCollectShop", true, r -> {
			List<Store.Shop> found = new ArrayList<>();
			List<String> ids = st.targets("collectShop", r.user().userId);
			for (int i = ids.size() - 1; i >= 0; i--) {
				if (st.shops.get(ids.get(i)) != null) {
					found.add(st.shops.get(ids.get(i)));
				}
			}
			return shopPage(st, r, found, Home.number(r.param("nowPage"), 1));
		});

		// ---- the seller's own goods: state 1 on sale, 2 reserved, 3 sold, 4 off the shelf, none all
		s.userRoute("/tyjserver/goods/manaGoods", r -> {
			List<Store.Goods> found = new ArrayList<>();
			String want = r.param("state");
			for (Store.Goods g : st.goods.values()) {
				String shown = shown(st, g);
				if (r.user().userId.equals(g.userId) && !"-1".equals(shown) && (want == null || want.equals(shown))) {
					found.add(0, g);
				}
			}
			int pageSize = Home.number(r.param("pageSize"), 10), page = Home.number(r.param("page"), 1);
			JsonArray list = new JsonArray();
			for (Store.Goods g : Home.page(found, page, pageSize)) {
				JsonObject o = item(st, r, g);
				JsonObject time = new JsonObject();
				time.addProperty("time", g.created);
				o.add("operDate", time);
				list.add(o);
			}
			JsonObject data = new JsonObject();
			data.addProperty("pageCount", (found.size() + pageSize - 1) / pageSize);
			data.addProperty("count", found.size());
			data.add("goods", list);
			return success(data);
		});

		s.userRoute("/tyjserver/goods/unShelveGoods", r -> ownGoods(st, r, "1", "0"));
		s.userRoute("/tyjserver/goods/offTheShelf", r -> ownGoods(st, r, "1", "0"));
		s.userRoute("/tyjserver/goods/delGoodsInfo", r -> ownGoods(st, r, "0", "-1"));
		// own goods by name (on sale or off the shelf)
		s.userRoute("/tyjserver/goods/searchGoodsInfo", r -> {
			List<Store.Goods> found = new ArrayList<>();
			for (Store.Goods g : st.goods.values()) {
				String shown = shown(st, g);
				if (r.user().userId.equals(g.userId) && !"-1".equals(shown) && matches(st, g, r.param("search"))) {
					found.add(g);
				}
			}
			int pageSize = Home.number(r.param("pageSize"), 100), page = Home.number(r.param("page"), 1);
			JsonArray list = new JsonArray();
			for (Store.Goods g : Home.page(found, page, pageSize)) {
				Store.Work w = g.workId == null ? null : st.works.get(g.workId);
				JsonObject o = new JsonObject();
				o.addProperty("goodsId", g.id);
				o.addProperty("imagePath", url(r, g.picture));
				o.addProperty("goodsName", g.name);
				o.addProperty("wClass", kind(st, g));
				o.addProperty("sClass", w == null || w.classify == null ? "" : w.classify);
				o.addProperty("fClass", "");
				o.addProperty("size", (w == null ? "50" : w.height) + "*" + (w == null ? "50" : w.width));
				o.addProperty("price", money(g.price));
				o.addProperty("state", shown(st, g));
				list.add(o);
			}
			JsonObject data = new JsonObject();
			data.addProperty("count", found.size());
			data.addProperty("pageCount", (found.size() + pageSize - 1) / pageSize);
			data.add("goods", list);
			return success(data);
		});

		// ---- bills: all, or by filter type (1-7), newest first, nowPage / pageSize
		route(s, "/tyjserver/account/queryBillList", true, r -> bills(st, r, null));
		route(s, "/tyjserver/account/queryFilteRecord", true, r -> bills(st, r, r.param("type")));

		// ---- the buyer's account messages: the system notices to the user (Page / pageSize), as the message
		// parser (JsonParseShopMessage) reads them: messageState, title, content, img, orderTime, time
		s.userRoute("/tyjserver/buyerMess/findAcctByUserId", r -> {
			List<Store.Notice> mine = new ArrayList<>();
			for (Store.Notice n : st.notices) {
				if (r.user().userId.equals(n.toUserId) && "system".equals(n.kind)) {
					mine.add(0, n);
				}
			}
			int pageSize = Home.number(r.param("pageSize"), 12), page = Home.number(r.param("Page"), 1);
			JsonArray list = new JsonArray();
			for (Store.Notice n : Home.page(mine, page, pageSize)) {
				Store.Order order = st.orders.get(n.targetId);
				JsonObject o = new JsonObject();
				o.addProperty("id", n.id);
				o.addProperty("messageState", "1");
				o.addProperty("messageType", "订单消息");
				o.addProperty("messageContent", n.text);
				o.addProperty("messageImg", order == null || order.lines.isEmpty() ? null
						: url(r, order.lines.get(0).get("picture").getAsString()));
				o.addProperty("orderId", n.targetId);
				o.addProperty("orderTime", MallOrders.time(order == null ? n.time : order.created).substring(0, 10));
				o.addProperty("time", MallOrders.time(n.time).substring(0, 16));
				n.read = true;
				list.add(o);
			}
			return success(list);
		});

		// the shipment tracking page (the courier's page in the app, ViewLogisticsActivity) from the server's shipment
		// records: an order's carrier and waybill (set when the seller ships), or a return's express
		s.route("/index_all.html", r -> {
			String postid = String.valueOf(r.param("postid"));
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
			String found = null;
			for (Store.Order o : st.orders.values()) {
				if (postid.equals(o.waybill)) {
					found = "运单号 " + postid + "（" + (o.carrier == null ? r.param("type") : o.carrier) + "）："
							+ ("4".equals(o.state) ? "已签收" : "3".equals(o.state) ? "运输中" : "已揽收") + "，订单 " + o.id;
				}
			}
			for (JsonObject ret : st.table("mallReturns")) {
				if (ret.has("expressId") && postid.equals(ret.get("expressId").getAsString())) {
					found = "运单号 " + postid + "（" + ret.get("expressName").getAsString() + "）：退货运输中，订单 "
							+ ret.get("orderId").getAsString();
				}
			}
			page.append("<p>").append(found == null ? "查询无结果，请检查单号" : found).append("</p></body></html>");
			return page.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
		});

	}

	private static Object ownGoods(Store st, Request r, String from, String to) {
		List<String> ids = idList(r.param("goodsIds"));
		if (ids.isEmpty()) {
			return state("illegal");
		}
		for (String id : ids) {
			Store.Goods g = st.goods.get(id);
			if (g == null || !g.userId.equals(r.user().userId) || !from.equals(g.state) || "1".equals(from) && !"1".equals(shown(st, g))) {
				return state("fail");
			}
		}
		for (String id : ids) {
			st.goods.get(id).state = to;
		}
		return state("success");
	}

	private static JsonObject bills(Store st, Request r, String type) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject b : st.table("billRecords")) {
			if (r.user().userId.equals(b.get("userId").getAsString()) && (type == null || type.equals(b.get("filter").getAsString()))) {
				mine.add(b);
			}
		}
		// the wallet's own rows (sign-in points, top-ups, withdrawals), whose type is the filter type
		for (JsonObject b : st.table("moneyRecords")) {
			if (r.user().userId.equals(b.get("userId").getAsString()) && (type == null || type.equals(b.get("type").getAsString()))) {
				mine.add(b);
			}
		}
		mine.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		int pageSize = Home.number(r.param("pageSize"), 20), page = Home.number(r.param("nowPage"), 1);
		JsonArray list = new JsonArray();
		for (JsonObject item : Home.page(mine, page, pageSize)) {
			JsonObject b = item.deepCopy();
			JsonObject date = new JsonObject();
			date.addProperty("time", String.valueOf(b.get("time").getAsLong()));
			b.add("recordDate", date);
			list.add(b);
		}
		JsonObject data = new JsonObject();
		data.addProperty("totalPage", String.valueOf((mine.size() + pageSize - 1) / pageSize));
		data.add("list", list);
		return success(data);
	}

	private static boolean matches(Store st, Store.Goods g, String word) {
		if (word == null || word.trim().isEmpty()) {
			return true;
		}
		Store.Work w = g.workId == null ? null : st.works.get(g.workId);
		Store.User author = st.userById(g.userId);
		String all = g.name + " " + g.description + " " + (w == null ? "" : w.author + " " + w.classify)
				+ " " + (author == null ? "" : author.nickName);
		return all.contains(word.trim());
	}

	private static JsonObject goodsPage(Store st, Request r, List<Store.Goods> found, int pageSize) {
		int page = Home.number(r.param("page"), 1);
		JsonArray list = new JsonArray();
		for (Store.Goods g : Home.page(found, page, pageSize)) {
			list.add(item(st, r, g));
		}
		JsonObject data = new JsonObject();
		data.addProperty("page", page);
		data.addProperty("pageCount", (found.size() + pageSize - 1) / pageSize);
		data.addProperty("count", found.size());
		data.add("goods", list);
		return success(data);
	}

	/** A page of shops (10 a page) as BuyerCollecShopEntity reads it. */
	private static JsonObject shopPage(Store st, Request r, List<Store.Shop> found, int page) {
		int pageSize = 10;
		JsonArray list = new JsonArray();
		for (Store.Shop sh : Home.page(found, page, pageSize)) {
			int selling = 0, traded = 0, views = 0;
			for (Store.Goods g : st.goods.values()) {
				if (sh.id.equals(g.shopId)) {
					selling += "1".equals(shown(st, g)) ? 1 : 0;
					traded += g.sold;
					views += g.views;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("shopId", sh.id);
			o.addProperty("name", sh.name);
			o.addProperty("logoUrl", url(r, sh.picture));
			o.addProperty("tradedCount", String.valueOf(traded));
			o.addProperty("collectCount", String.valueOf(st.markers("collectShop", sh.id).size()));
			o.addProperty("sellingCount", String.valueOf(selling));
			o.addProperty("userId", sh.userId);
			o.addProperty("browseCount", String.valueOf(views));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.addProperty("totalPage", String.valueOf((found.size() + pageSize - 1) / pageSize));
		data.add("list", list);
		return success(data);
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
		String shown = "1";
		for (Store.Order o : st.orders.values()) {
			for (JsonObject line : o.lines) {
				if (g.id.equals(line.get("goodsId").getAsString()) && o.state != null && !"0".equals(o.state)) {
					shown = "1".equals(o.state) ? ("3".equals(shown) ? shown : "2") : "3";
				}
			}
		}
		return shown;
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
		o.addProperty("orgPrice", g.orgPrice != null ? g.orgPrice : money(g.price));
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
		// the listing's own material, skill and size "L*W"; goods with none (seed) answer the work's
		d.addProperty("material", g.material != null ? g.material : w != null && w.classify != null ? w.classify : "纸本");
		d.addProperty("skill", g.skill != null ? g.skill : "");
		// height first, as the detail tab shows it ("80×60cm") and the scene preview reads it
		d.addProperty("goodsSize", g.size != null ? g.size : (w == null || w.height == null ? "50" : w.height) + "*" + (w == null || w.width == null ? "50" : w.width));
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

	/**
	 * A bill record. filter: the bill list's filter types (1 points top-up, 2 balance top-up, 3 refund, 4 withdrawal,
	 * 5 spend, 6 income, 7 pending); category "1" with type 1 refund, 2 sale, 3 purchase, 4 rebate ("2": 1 received,
	 * 2 given); payType "1" points, "2" money; state "1" pending, "2" done, "3" failed.
	 */
	static void bill(Store st, String userId, String filter, String category, String type, String payType, String amount,
			String profile, String state) {
		JsonObject b = new JsonObject();
		b.addProperty("userId", userId);
		b.addProperty("time", System.currentTimeMillis());
		b.addProperty("filter", filter);
		b.addProperty("category", category);
		b.addProperty("type", type);
		b.addProperty("payType", payType);
		b.addProperty("amount", amount);
		b.addProperty("profile", profile);
		b.addProperty("state", state);
		st.table("billRecords").add(b);
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}
}
