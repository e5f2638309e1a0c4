package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.Home.number;
import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/**
 * Mall home endpoints (banners, categories, shops, cart, listings, returns) over the shared store: shops (one a
 * user, opened at once for a real-name verified user), goods made from a user's works (state "0" until put on
 * sale, "1" on sale, "-1" deleted), carts (table "mallCarts"), returns (table "mallReturns"), the buyer's account
 * and pay passwords (User.buyerPayPwd, User.sellerPayPwd). Seed "mall": other users' shops with goods; seed
 * "mallBanners": the mall's banners (bannerClass 2, answered by adve/banner).
 */
final class Mall {

	private Mall() {
	}

	static void register(StubServer s) {
		Store st = s.store;
		s.seed.getAsJsonObject("banners").add("2", s.seed.get("mallBanners"));
		seed(s, st);

		// ---- mall home, storefronts ----
		// search, skill, lPrice/hPrice (the search results send lprice/hprice, "0" no limit), gclass and dclass (the
		// work's type and category) and scene, as one value or a JSON array (["全部"] any); sort pa / pd by price; on sale and not in an order (MallBuy.shown)
		s.route("/tyjserver/goods/searchGoods", r -> {
			List<Store.Goods> list = new ArrayList<>();
			String search = r.required("search"), skill = r.required("skill");
			List<String> gclass = MallBuy.idList(r.required("gclass")), scene = MallBuy.idList(r.required("scene"));
			List<String> dclass = MallBuy.idList(r.required("dclass"));
			String low = r.required("lPrice") != null ? r.required("lPrice") : r.required("lprice");
			String high = r.required("hPrice") != null ? r.required("hPrice") : r.required("hprice");
			for (Store.Goods g : st.goods.values()) {
				Store.Work w = st.works.get(g.workId);
				if ("1".equals(MallBuy.shown(st, g)) && (search == null || g.name.contains(search))
						&& (skill == null || skill.equals(g.skill))
						&& (scene.isEmpty() || scene.contains("全部") || scene.stream().anyMatch(c -> String.valueOf(g.scene).contains(c)))
						&& picked(gclass, classPart(w, 0)) && picked(dclass, classPart(w, 1))
						&& (low == null || g.price >= Double.parseDouble(low))
						&& (high == null || Double.parseDouble(high) <= 0 || g.price <= Double.parseDouble(high))) {
					list.add(g);
				}
			}
			if ("pa".equals(r.param("sort"))) {
				list.sort((a, b) -> Double.compare(a.price, b.price));
			} else if ("pd".equals(r.param("sort"))) {
				list.sort((a, b) -> Double.compare(b.price, a.price));
			}
			List<JsonObject> found = new ArrayList<>();
			for (Store.Goods g : list) {
				found.add(goodsItem(r, g));
			}
			return success(Home.page(r, found, "goods", 20));
		});

		s.route("/tyjserver/goods/findsGoodsState", r -> {
			Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
			JsonObject o = state("success"), date = new JsonObject();
			date.addProperty("state", g == null ? "-1" : g.state);
			o.add("date", date);
			return o;
		});

		s.route("/tyjserver/seller/queryShopDetai", r -> {
			Store.Shop shop = st.shops.get(String.valueOf(r.param("shopId")));
			if (shop == null) {
				return state("illegal");
			}
			Store.User u = r.user();
			JsonObject data = new JsonObject();
			data.addProperty("name", shop.name);
			data.addProperty("nickName", st.userById(shop.userId).nickName);
			data.addProperty("logoUrl", url(r, shop.picture));
			data.addProperty("bannerUrl", url(r, shop.banner));
			data.addProperty("isShopCollect", String.valueOf(u != null && st.has("collectShop", u.userId, shop.id)));
			data.addProperty("userId", shop.userId);
			return success(data);
		});

		// shopSort bd: the shop's picks (most viewed first), ud: all, newest first; shopSearch over the names
		s.route("/tyjserver/goods/shopGoods", r -> {
			List<Store.Goods> list = new ArrayList<>();
			for (Store.Goods g : st.goods.values()) {
				if ("1".equals(MallBuy.shown(st, g)) && g.shopId.equals(r.param("shopId"))
						&& (r.required("shopSearch") == null || g.name.contains(r.required("shopSearch")))) {
					list.add(0, g);
				}
			}
			if ("bd".equals(r.param("shopSort"))) {
				list.sort((a, b) -> b.views - a.views);
			}
			List<JsonObject> items = new ArrayList<>();
			for (Store.Goods g : list) {
				items.add(goodsItem(r, g));
			}
			return success(Home.page(r, items, "goods", 20));
		});

		s.userRoute("/tyjserver/buyer/collectShop", r -> {
			if (!st.shops.containsKey(String.valueOf(r.param("shopId")))) {
				return state("illegal");
			}
			st.mark("collectShop", r.user().userId, r.param("shopId"), true);
			return state("success");
		});
		s.userRoute("/tyjserver/buyer/cancelCollect", r -> {
			st.mark("collectShop", r.user().userId, String.valueOf(r.param("shopId")), false);
			return state("success");
		});

		// ---- buyer centre, open a shop, seller dashboard ----
		s.userRoute("/tyjserver/buyer/getUserInfo", r -> {
			JsonObject data = new JsonObject();
			data.addProperty("nickName", r.user().nickName);
			data.addProperty("portrait", url(r, r.user().portrait));
			return success(data);
		});

		// level "3": real-name verified (the user's idCard is on record)
		sharedRoute(s, "/tyjserver/autn/appAuthLevelQuery", r -> {
			JsonObject data = new JsonObject();
			data.addProperty("level", r.user().idCard != null ? "3" : "1");
			return success(data);
		});

		s.userRoute("/tyjserver/order/borderCount", r -> orderCount(st, r.user().userId, null));
		s.userRoute("/tyjserver/order/sorderCount", r -> {
			Store.Shop shop = shopOf(st, r.user().userId);
			return shop == null ? state("noSeller") : orderCount(st, null, shop.id);
		});

		s.userRoute("/tyjserver/seller/appQueryShopMain", r -> {
			Store.Shop shop = shopOf(st, r.user().userId);
			if (shop == null) {
				return state("noSeller");
			}
			JsonObject data = new JsonObject();
			data.addProperty("shopId", shop.id);
			data.addProperty("name", shop.name);
			data.addProperty("logoUrl", url(r, shop.picture));
			data.addProperty("bannerUrl", url(r, shop.banner));
			data.addProperty("description", shop.description);
			return success(data);
		});

		s.userRoute("/tyjserver/seller/sellerSession", r -> state(shopOf(st, r.user().userId) != null ? "success" : "fail"));

		// the shop opens at once for a real-name verified user with a name and a logo
		s.userRoute("/tyjserver/seller/appInitialShop", r -> {
			Store.User u = r.user();
			String name = r.required("shopName");
			if (shopOf(st, u.userId) != null) {
				return state("appling");
			}
			if (name == null || name.length() > 20 || r.files.isEmpty() || u.idCard == null) {
				return state("fail");
			}
			Store.Shop shop = new Store.Shop();
			shop.id = st.newId();
			shop.userId = u.userId;
			shop.name = name;
			shop.picture = st.saveUpload(r, r.files.get(0));
			st.shops.put(shop.id, shop);
			return state("success");
		});

		// ---- the cart: rows {"userId","goodsId","num"}, given an "id" (the cartId) and a "state" ("1" chosen,
		// "2" not) here ----
		s.userRoute("/tyjserver/buyer/getCarts", r -> {
			JsonArray data = new JsonArray();
			for (JsonObject c : st.table("mallCarts")) {
				if (!c.has("id")) {
					c.addProperty("id", Integer.parseInt(st.newId()));
				}
				Store.Goods g = st.goods.get(c.get("goodsId").getAsString());
				if (!c.get("userId").getAsString().equals(r.user().userId) || g == null) {
					continue;
				}
				Store.Shop shop = st.shops.get(g.shopId);
				JsonObject group = null;
				for (JsonElement e : data) {
					if (e.getAsJsonObject().get("shopId").getAsString().equals(shop.id)) {
						group = e.getAsJsonObject();
					}
				}
				if (group == null) {
					group = new JsonObject();
					group.addProperty("shopId", shop.id);
					group.addProperty("shopName", shop.name);
					group.addProperty("logoUrl", url(r, shop.picture));
					group.add("goodsInfo", new JsonArray());
					data.add(group);
				}
				JsonObject item = new JsonObject();
				item.addProperty("cartId", c.get("id").getAsInt());
				item.addProperty("goodsId", g.id);
				item.addProperty("goodsName", g.name);
				item.addProperty("imagePath", url(r, g.picture));
				item.addProperty("newPrice", money(g.price));
				item.addProperty("price", g.orgPrice);
				Store.Work w = st.works.get(g.workId);
				item.addProperty("firstClass", w == null || w.classify == null ? "00" : w.classify);
				item.addProperty("material", g.material);
				item.addProperty("goodsSize", g.size);
				item.addProperty("state", c.has("state") ? c.get("state").getAsString() : "2");
				item.addProperty("goodsState", g.state);
				item.addProperty("goodsType", g.goodsType);
				item.addProperty("shopId", shop.id);
				item.addProperty("shopName", shop.name);
				group.getAsJsonArray("goodsInfo").add(item);
			}
			return success(data);
		});

		s.userRoute("/tyjserver/buyer/changeCartState", r -> {
			String chosen = r.required("state");
			if (!"1".equals(chosen) && !"2".equals(chosen)) {
				return state("illegal");
			}
			for (JsonObject c : carts(st, r)) {
				c.addProperty("state", chosen);
			}
			return state("success");
		});

		s.userRoute("/tyjserver/buyer/delCarts", r -> {
			st.table("mallCarts").removeAll(carts(st, r));
			return state("success");
		});

		s.userRoute("/tyjserver/buyer/delInvalidCart", r -> {
			st.table("mallCarts").removeIf(c -> c.get("userId").getAsString().equals(r.user().userId)
					&& !onSale(st.goods.get(c.get("goodsId").getAsString())));
			return state("success");
		});

		// ---- listings (seller): made from the seller's own work, put on sale once previewed ----
		s.userRoute("/tyjserver/goods/addGoodsInfo", r -> {
			Store.Shop shop = shopOf(st, r.user().userId);
			Store.Work w = st.works.get(String.valueOf(r.param("worksId")));
			if (shop == null) {
				return state("noSeller");
			}
			if (w == null || !w.userId.equals(r.user().userId)) {
				return state("illegal");
			}
			Store.Goods g = null;
			for (Store.Goods x : st.goods.values()) {
				if (w.id.equals(x.workId) && !"-1".equals(x.state)) {
					g = x;
				}
			}
			if (g == null) {
				g = new Store.Goods();
				g.id = st.newId();
				g.shopId = shop.id;
				g.userId = shop.userId;
				g.workId = w.id;
				g.name = w.name;
				g.picture = w.picture;
				g.description = w.description;
				g.state = "0";
				st.goods.put(g.id, g);
			}
			JsonObject data = new JsonObject();
			data.addProperty("goodsId", g.id);
			data.addProperty("worksName", w.name);
			data.addProperty("wfClass", classPart(w, 0));
			data.addProperty("wClass", classPart(w, 1));
			return success(data);
		});

		// the goods page reads the wrong-value state as "illegal", the edit screen as "Illegal"
		s.userRoute("/tyjserver/goods/uploadText", r -> listingText(st, r, "illegal"));
		s.userRoute("/tyjserver/goods/modifyText", r -> listingText(st, r, "Illegal"));

		s.userRoute("/tyjserver/goods/editorInfo", r -> {
			Store.Goods g = own(st, r);
			if (g == null) {
				return state(shopOf(st, r.user().userId) == null ? "noSeller" : "illegal");
			}
			Store.Work w = st.works.get(g.workId);
			JsonObject info = new JsonObject(), works = new JsonObject(), data = new JsonObject();
			info.addProperty("goodDes", g.description);
			info.addProperty("orgPrice", g.orgPrice);
			info.addProperty("newPrice", money(g.price));
			info.addProperty("goodsName", g.name);
			info.addProperty("goodsSize", g.size);
			info.addProperty("scene", g.scene);
			info.addProperty("skill", g.skill);
			info.addProperty("material", g.material);
			info.addProperty("goodRate", g.goodsRate);
			works.addProperty("wfClass", classPart(w, 0));
			works.addProperty("wClass", classPart(w, 1));
			data.add("editorInfo", info);
			data.add("mallWorks", works);
			return success(data);
		});

		s.userRoute("/tyjserver/goods/editorImage", r -> {
			Store.Goods g = own(st, r);
			if (g == null) {
				return state(shopOf(st, r.user().userId) == null ? "noSeller" : "illegal");
			}
			JsonArray main = new JsonArray(), extra = new JsonArray();
			if (g.picture != null) {
				JsonObject m = new JsonObject();
				m.addProperty("imageDes", g.description == null ? "" : g.description);
				m.addProperty("imgUrl", url(r, g.picture));
				m.addProperty("imageId", g.id);
				main.add(m);
			}
			for (JsonObject d : g.details) {
				JsonObject e = d.deepCopy();
				e.addProperty("imgUrl", url(r, d.get("imgUrl").getAsString()));
				e.add("imageId", d.get("id"));
				extra.add(e);
			}
			JsonObject data = new JsonObject();
			data.add("mainImage", main);
			data.add("extraImage", extra);
			return success(data);
		});

		StubServer.Handler main = r -> {
			Store.Goods g = own(st, r);
			if (g == null) {
				return state(shopOf(st, r.user().userId) == null ? "noSeller" : "illegal");
			}
			Request.Upload f = upload(r, "maImage");
			if (f != null) {
				g.picture = st.saveUpload(r, f);
			}
			if (r.param("goodsDes") != null) {
				g.description = r.param("goodsDes");
			}
			JsonObject data = new JsonObject();
			data.addProperty("imagePath", url(r, g.picture));
			return success(data);
		};
		s.userRoute("/tyjserver/goods/uploadMain", main);
		s.userRoute("/tyjserver/goods/modifyMain", main);

		s.userRoute("/tyjserver/goods/uploadDetail", r -> {
			Store.Goods g = own(st, r);
			Request.Upload f = upload(r, "deImage");
			if (g == null || f == null || g.details.size() >= 9) {
				return state(g == null && shopOf(st, r.user().userId) == null ? "noSeller" : "illegal");
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", st.newId());
			d.addProperty("imgUrl", st.saveUpload(r, f));
			d.addProperty("imageDes", r.param("detailDes") == null ? "" : r.param("detailDes"));
			g.details.add(d);
			JsonObject data = new JsonObject();
			data.addProperty("imagePath", url(r, d.get("imgUrl").getAsString()));
			data.add("detailId", d.get("id"));
			return success(data);
		});

		s.userRoute("/tyjserver/goods/modifyDetail", r -> {
			Store.Goods g = own(st, r);
			JsonObject d = g == null ? null : detail(g, r.param("detailId"));
			if (d == null) {
				return state("illegal");
			}
			Request.Upload f = upload(r, "deImage");
			if (f != null) {
				d.addProperty("imgUrl", st.saveUpload(r, f));
			}
			if (r.param("detailDes") != null) {
				d.addProperty("imageDes", r.param("detailDes"));
			}
			JsonObject data = new JsonObject();
			data.addProperty("imagePath", url(r, d.get("imgUrl").getAsString()));
			return success(data);
		});

		s.userRoute("/tyjserver/goods/delDetail", r -> {
			Store.Goods g = own(st, r);
			JsonObject d = g == null ? null : detail(g, r.param("detailId"));
			if (d == null) {
				return state("fail");
			}
			g.details.remove(d);
			return state("success");
		});

		// on sale once it has a price and a main picture; goodsType "1": the 老带新 offer
		s.userRoute("/tyjserver/goods/putAwayGoods", r -> {
			Store.Goods g = own(st, r);
			if (g == null || g.picture == null || g.orgPrice == null || "-1".equals(g.state)) {
				return state(g == null && shopOf(st, r.user().userId) == null ? "noSeller" : "illegal");
			}
			g.goodsType = "1".equals(r.param("goodsType")) ? "1" : "0";
			g.state = "1";
			return state("success");
		});

		s.userRoute("/tyjserver/goods/delGoods", r -> {
			String ids = String.valueOf(r.param("goodsIds")).replaceAll("[\\[\\]\\s]", "");
			int done = 0;
			for (String id : ids.split(",")) {
				Store.Goods g = st.goods.get(id);
				if (g != null && g.userId.equals(r.user().userId) && !"-1".equals(g.state)) {
					g.state = "-1";
					done++;
				}
			}
			return state(done > 0 ? "success" : "fail");
		});

		StubServer.Handler preview = r -> {
			Store.Goods g = own(st, r);
			if (g == null) {
				return state(shopOf(st, r.user().userId) == null ? "noSeller" : "illegal");
			}
			Store.User author = st.userById(g.userId);
			Store.Shop shop = st.shops.get(g.shopId);
			JsonObject data = new JsonObject();
			data.addProperty("shopUserId", g.userId);
			data.addProperty("goodsName", g.name);
			data.addProperty("skill", g.skill);
			data.addProperty("material", g.material);
			data.addProperty("goodsSize", g.size);
			data.addProperty("newPrice", money(g.price));
			data.addProperty("goodsRate", g.goodsRate);
			data.addProperty("orgPrice", g.orgPrice);
			data.addProperty("browseCount", String.valueOf(g.views));
			data.addProperty("goodDes", g.description);
			data.addProperty("authorPortrait", url(r, author.portrait));
			data.addProperty("authorName", author.nickName);
			data.addProperty("worksCount", String.valueOf(countWorks(st, author.userId)));
			data.addProperty("authorFansCount", String.valueOf(st.markers("follow", author.userId).size()));
			data.addProperty("authorId", author.userId);
			data.addProperty("logoUrl", url(r, shop.picture));
			data.addProperty("shopName", shop.name);
			data.addProperty("sellingCount", String.valueOf(countGoods(st, shop.id, "1")));
			data.addProperty("tradedCount", String.valueOf(g.sold));
			data.addProperty("viewPicture", url(r, g.picture));
			data.addProperty("mainImage", url(r, g.picture));
			data.addProperty("goodsType", g.goodsType);
			return success(data);
		};
		s.userRoute("/tyjserver/goods/priviewGoods", preview);
		s.userRoute("/tyjserver/goods/manaDetailsInfo", preview);

		StubServer.Handler previewImages = r -> {
			Store.Goods g = own(st, r);
			if (g == null) {
				return state(shopOf(st, r.user().userId) == null ? "noSeller" : "illegal");
			}
			Store.Work w = st.works.get(g.workId);
			String[] size = String.valueOf(g.size).split("\\*");
			JsonObject info = new JsonObject(), data = new JsonObject();
			info.addProperty("goodsName", g.name);
			info.addProperty("firstClass", w == null ? null : w.classify);
			info.addProperty("threeClass", g.material);
			info.addProperty("worksYear", w == null ? null : new SimpleDateFormat("yyyy").format(new Date(w.created)));
			info.addProperty("width", size.length > 1 ? size[1] : null);
			info.addProperty("height", size[0]);
			info.addProperty("viewPicture", url(r, g.picture));
			info.addProperty("scene", g.scene);
			JsonArray extra = new JsonArray();
			for (JsonObject d : g.details) {
				JsonObject e = new JsonObject();
				e.addProperty("imgUrl", url(r, d.get("imgUrl").getAsString()));
				e.add("imageDes", d.get("imageDes"));
				extra.add(e);
			}
			data.add("goodsInfos", info);
			data.add("extraImages", extra);
			return success(data);
		};
		s.userRoute("/tyjserver/goods/priviewImage", previewImages);
		s.userRoute("/tyjserver/goods/manaDetailsImg", previewImages);

		// ---- returns (buyer): paid orders' goods (to ship, shipped, received); rows of table "mallReturns" ----
		s.userRoute("/tyjserver/order/getReturnOrderInfo", r -> {
			List<JsonObject> orders = new ArrayList<>();
			for (Store.Order o : buyerOrders(st, r.user().userId)) {
				if (returnable(o)) {
					orders.add(orderItem(r, st, o));
				}
			}
			return success(Home.page(r, orders, "orders", 20));
		});

		s.userRoute("/tyjserver/backGoods/applyBackGoods", r -> {
			String[] ids = String.valueOf(r.param("mallGoodsOrder")).split("_");
			Store.Order o = st.orders.get(ids[0]);
			JsonObject line = ids.length < 2 || o == null ? null : line(o, ids[1]);
			String reason = r.required("reason");
			if (line == null || !o.buyerId.equals(r.user().userId) || reason == null
					|| !returnable(o)) {
				return state("illegal");
			}
			for (JsonObject b : st.table("mallReturns")) {
				if (b.get("orderId").getAsString().equals(o.id) && b.get("goodsId").getAsString().equals(ids[1])) {
					return state("fail");
				}
			}
			JsonObject b = new JsonObject();
			b.addProperty("id", st.newId());
			b.addProperty("orderId", o.id);
			b.addProperty("goodsId", ids[1]);
			b.addProperty("userId", o.buyerId);
			b.addProperty("shopId", o.shopId);
			b.addProperty("reason", reason);
			b.addProperty("state", "1");
			b.addProperty("amount", line.get("price").getAsString());
			b.addProperty("time", System.currentTimeMillis());
			st.table("mallReturns").add(b);
			return state("success");
		});

		s.userRoute("/tyjserver/backGoods/getBackGoodsInfo", r -> {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject b : st.table("mallReturns")) {
				if (b.get("userId").getAsString().equals(r.user().userId)) {
					mine.add(0, returnItem(r, st, b));
				}
			}
			return success(Home.page(r, mine, "goods", 20));
		});

		s.userRoute("/tyjserver/backGoods/getBackGoodsDetails", r -> {
			JsonObject b = myReturn(st, r, r.param("id"));
			if (b == null) {
				return state("illegal");
			}
			JsonArray goods = new JsonArray();
			goods.add(returnItem(r, st, b));
			JsonObject data = new JsonObject();
			data.add("goods", goods);
			return success(data);
		});

		// a return is cancelled while the goods are not sent back yet
		s.userRoute("/tyjserver/backGoods/cancelBackGoods", r -> {
			JsonObject b = myReturn(st, r, r.param("Id"));
			if (b == null || !"1".equals(b.get("state").getAsString())) {
				return state("illegal");
			}
			st.table("mallReturns").remove(b);
			return state("success");
		});

		s.userRoute("/tyjserver/backGoods/backGoods", r -> {
			JsonObject b = myReturn(st, r, r.param("Id"));
			String id = r.required("expressId"), name = r.required("expressName");
			if (b == null || id == null || name == null || !"1".equals(b.get("state").getAsString())) {
				return state("illegal");
			}
			b.addProperty("expressId", id);
			b.addProperty("expressName", name);
			b.addProperty("state", "2");
			return state("success");
		});

		// ---- shipments: the carrier of an order (buyer or its shop), changed by the shop ----
		s.userRoute("/tyjserver/order/modifyDeliveryInfo", r -> {
			Store.Order o = st.orders.get(String.valueOf(r.param("orderId")));
			String name = r.required("name"), number = r.required("number");
			if (o == null || !st.shops.get(o.shopId).userId.equals(r.user().userId) || !"3".equals(o.state)
					|| name == null || number == null) {
				return state("illegal");
			}
			o.carrier = name;
			o.waybill = number;
			return state("success");
		});

		// ---- the buyer's account and the shop account's pay password ----

		s.userRoute("/tyjserver/buyer/queryAcct", r -> {
			JsonObject data = new JsonObject();
			data.addProperty("tianbao", String.valueOf(r.user().points));
			data.addProperty("availableAmount", money(r.user().balance));
			data.addProperty("totalAmount", money(r.user().balance));
			return success(data);
		});

		// the user's money records (table "moneyRecords": {"userId","profile","amount","type","time"})
		s.userRoute("/tyjserver/buyer/queryMoneyRecord", r -> {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject m : st.table("moneyRecords")) {
				if (m.get("userId").getAsString().equals(r.user().userId)) {
					JsonObject item = m.deepCopy(), date = new JsonObject();
					date.addProperty("time", m.has("time") ? m.get("time").getAsString() : null);
					item.add("recordDate", date);
					mine.add(0, item);
				}
			}
			JsonObject data = Home.page(r, mine, "list", 20);
			data.addProperty("totalPage", Math.max(1, data.get("pageCount").getAsInt()));
			return success(data);
		});

		s.userRoute("/tyjserver/shopAcct/existsShopAcctPwd", r -> state(r.user().sellerPayPwd != null ? "success" : "fail"));

		s.userRoute("/tyjserver/shopAcct/setShopAcctPwd", r -> setSellerPayPwd(r.user(), r.required("shopAcctPwd")));

		// the code is kept for the shop account too (table "mallSellerCodes"): checkSend may spend the SMS code
		s.userRoute("/tyjserver/shopAcct/forgetShopAcctPwdSend", r -> {
			st.table("mallSellerCodes").removeIf(c -> c.get("userId").getAsString().equals(r.user().userId));
			JsonObject c = new JsonObject();
			c.addProperty("userId", r.user().userId);
			c.addProperty("code", st.sendCode(r.user().phone));
			st.table("mallSellerCodes").add(c);
			return state("success");
		});

		s.userRoute("/tyjserver/shopAcct/checkShopPwdOrIdent", r -> {
			String check = checkPwdOrIdent(r.user(), r.param("checkType"), r.param("oldPwd"), r.param("ident"));
			return state(check);
		});

		s.userRoute("/tyjserver/shopAcct/updateShopAcctPwd", r -> {
			Store.User u = r.user();
			String pwd = r.required("newShopAcctPwd");
			if (pwd == null || !pwd.matches("\\d{6}")) {
				return state("illegal");
			}
			JsonObject sent = null;
			for (JsonObject c : st.table("mallSellerCodes")) {
				if (c.get("userId").getAsString().equals(u.userId) && c.get("code").getAsString().equals(r.param("receiveCode"))) {
					sent = c;
				}
			}
			if (sent == null) {
				return state("error");
			}
			String check = checkPwdOrIdent(u, r.param("checkType"), r.param("oldPwd"), r.param("ident"));
			if (!"success".equals(check)) {
				return state("errorPwd");
			}
			st.table("mallSellerCodes").remove(sent);
			u.sellerPayPwd = pwd;
			return state("success");
		});
	}

	/** An endpoint other areas' screens call too: kept as the area registered first answers it. */
	private static void sharedRoute(StubServer s, String path, StubServer.Handler h) {
		if (!s.routed(path)) {
			s.userRoute(path, h);
		}
	}

	/** oldPwd: the shop account's password; ident: the ID card number on record. */
	private static String checkPwdOrIdent(Store.User u, String type, String oldPwd, String ident) {
		if ("oldPwd".equals(type)) {
			return oldPwd == null || oldPwd.isEmpty() ? "illegal" : oldPwd.equals(u.sellerPayPwd) ? "success" : "errorPwd";
		}
		if ("ident".equals(type)) {
			return u.idCard == null ? "noIdent" : u.idCard.equalsIgnoreCase(String.valueOf(ident).trim()) ? "success" : "errIdent";
		}
		return "illegal";
	}

	/** A part of the work's class ("国画/山水", as the publish screen sends it): 0 its type, 1 its category; "" none. */
	static String classPart(Store.Work w, int part) {
		String[] parts = w == null || w.classify == null ? new String[0] : w.classify.split("/");
		return parts.length > part ? parts[part] : "";
	}

	/** Whether a search filter's picks (none, or ["全部"]: any) take the value. */
	private static boolean picked(List<String> picks, String value) {
		return picks.isEmpty() || picks.contains("全部") || picks.contains(value);
	}

	/** Seed: other users' shops with goods on sale (made from their works). */
	private static void seed(StubServer s, Store st) {
		for (JsonElement e : s.seed.getAsJsonArray("mall")) {
			JsonObject o = e.getAsJsonObject();
			Store.User u = st.addUser(o.get("phone").getAsString(), "seed-" + st.newId(), o.get("nickName").getAsString());
			Store.Shop shop = new Store.Shop();
			shop.id = o.get("shopId").getAsString();
			shop.userId = u.userId;
			shop.name = o.get("shopName").getAsString();
			shop.picture = o.get("logo").getAsString();
			shop.banner = o.get("banner").getAsString();
			shop.description = o.get("description").getAsString();
			st.shops.put(shop.id, shop);
			for (JsonElement ge : o.getAsJsonArray("goods")) {
				JsonObject x = ge.getAsJsonObject();
				Store.Work w = new Store.Work();
				w.id = st.newId();
				w.userId = u.userId;
				w.name = x.get("name").getAsString();
				w.author = u.nickName;
				w.classify = x.get("classify").getAsString();
				w.picture = x.get("picture").getAsString();
				st.works.put(w.id, w);
				Store.Goods g = new Store.Goods();
				g.id = x.get("goodsId").getAsString();
				g.shopId = shop.id;
				g.userId = u.userId;
				g.workId = w.id;
				g.name = w.name;
				g.picture = w.picture;
				g.description = x.get("description").getAsString();
				g.price = x.get("newPrice").getAsDouble();
				g.orgPrice = x.get("orgPrice").getAsString();
				g.size = x.get("size").getAsString();
				g.skill = x.get("skill").getAsString();
				g.material = x.get("material").getAsString();
				g.scene = x.get("scene").getAsString();
				g.goodsRate = x.get("rate").getAsString();
				g.views = x.get("views").getAsInt();
				st.goods.put(g.id, g);
			}
		}
	}

	/** Sets the seller pay password (the shop account's and the deposit's screens set the same one): six digits, once. */
	static JsonObject setSellerPayPwd(Store.User u, String pwd) {
		if (pwd == null || !pwd.matches("\\d{6}")) {
			return state("illegal");
		}
		if (u.sellerPayPwd != null) {
			return state("fail");
		}
		u.sellerPayPwd = pwd;
		return state("success");
	}

	static Store.Shop shopOf(Store st, String userId) {
		for (Store.Shop shop : st.shops.values()) {
			if (shop.userId.equals(userId)) {
				return shop;
			}
		}
		return null;
	}

	private static boolean onSale(Store.Goods g) {
		return g != null && ("1".equals(g.state) || "2".equals(g.state));
	}

	/** The signed-in seller's own goods the call names (not deleted), or null. */
	private static Store.Goods own(Store st, Request r) {
		Store.Goods g = st.goods.get(String.valueOf(r.param("goodsId")));
		return g != null && g.userId.equals(r.user().userId) && !"-1".equals(g.state) ? g : null;
	}

	private static Request.Upload upload(Request r, String field) {
		for (Request.Upload f : r.files) {
			if (field.equals(f.field)) {
				return f;
			}
		}
		return null;
	}

	private static JsonObject detail(Store.Goods g, String id) {
		for (JsonObject d : g.details) {
			if (d.get("id").getAsString().equals(id)) {
				return d;
			}
		}
		return null;
	}

	/** uploadText / modifyText: prices (new no more than original), size L*W, skill, material, scenes, rate. */
	private static Object listingText(Store st, Request r, String illegal) {
		Store.Goods g = own(st, r);
		if (g == null) {
			return state(shopOf(st, r.user().userId) == null ? "noSeller" : illegal);
		}
		String org = r.required("orgPrice"), now = r.required("newPrice");
		if (org == null || now == null || !org.matches("\\d+(\\.\\d{1,2})?") || !now.matches("\\d+(\\.\\d{1,2})?")
				|| new BigDecimal(now).compareTo(new BigDecimal(org)) > 0) {
			return state(illegal);
		}
		g.orgPrice = org;
		g.price = Double.parseDouble(now);
		g.size = r.param("goodsSize");
		g.skill = r.param("skill");
		g.material = r.param("material");
		g.scene = r.param("scene");
		g.goodsRate = r.required("rate") == null ? "0" : r.required("rate");
		return state("success");
	}

	private static List<JsonObject> carts(Store st, Request r) {
		List<String> ids = new ArrayList<>();
		for (String id : String.valueOf(r.param("cartIds")).replaceAll("[\\[\\]\\s]", "").split(",")) {
			ids.add(id);
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : st.table("mallCarts")) {
			if (c.get("userId").getAsString().equals(r.user().userId) && c.has("id") && ids.contains(c.get("id").getAsString())) {
				rows.add(c);
			}
		}
		return rows;
	}

	private static JsonObject goodsItem(Request r, Store.Goods g) {
		JsonObject item = new JsonObject();
		item.addProperty("goodsId", g.id);
		item.addProperty("goodsName", g.name);
		item.addProperty("mainImage", url(r, g.picture));
		item.addProperty("goodsRate", g.goodsRate);
		item.addProperty("orgPrice", g.orgPrice);
		item.addProperty("newPrice", money(g.price));
		item.addProperty("browseCount", String.valueOf(g.views));
		item.addProperty("goodsType", g.goodsType);
		item.addProperty("state", g.state);
		return item;
	}

	private static JsonObject orderCount(Store st, String buyerId, String shopId) {
		int all = 0;
		int[] n = new int[4];
		for (Store.Order o : st.orders.values()) {
			if (o.buyerId.equals(buyerId) || o.shopId.equals(shopId)) {
				all++;
				int k = "1".equals(o.state) ? 1 : "2".equals(o.state) ? 2 : "3".equals(o.state) ? 3 : 0;
				n[k]++;
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("all", String.valueOf(all));
		for (int k = 1; k <= 3; k++) {
			data.addProperty(String.valueOf(k), String.valueOf(n[k]));
		}
		return success(data);
	}

	private static List<Store.Order> buyerOrders(Store st, String userId) {
		List<Store.Order> list = new ArrayList<>();
		for (Store.Order o : st.orders.values()) {
			if (o.buyerId.equals(userId)) {
				list.add(0, o);
			}
		}
		return list;
	}

	/** An order as the buyer's lists show it. */
	static JsonObject orderItem(Request r, Store st, Store.Order o) {
		Store.Shop shop = st.shops.get(o.shopId);
		JsonObject item = new JsonObject();
		item.addProperty("orderId", o.id);
		item.addProperty("shopId", o.shopId);
		item.addProperty("shopName", shop.name);
		item.addProperty("shopLogo", url(r, shop.picture));
		item.addProperty("price", o.amount);
		item.addProperty("time", time(o.created));
		item.addProperty("timeLength", Math.max(0, o.created + 24 * 3600 * 1000L - System.currentTimeMillis()));
		item.addProperty("state", o.state);
		JsonArray goods = new JsonArray();
		for (JsonObject l : o.lines) {
			JsonObject g = new JsonObject();
			g.addProperty("image", url(r, l.get("picture").getAsString()));
			g.add("goodsName", l.get("name"));
			g.add("goodsId", l.get("goodsId"));
			g.addProperty("goodsOrderId", o.id + "_" + l.get("goodsId").getAsString());
			goods.add(g);
		}
		item.addProperty("count", o.lines.size());
		item.add("goods", goods);
		return item;
	}

	private static boolean returnable(Store.Order o) {
		return "2".equals(o.state) || "3".equals(o.state) || "4".equals(o.state);
	}

	private static JsonObject line(Store.Order o, String goodsId) {
		for (JsonObject l : o.lines) {
			if (l.get("goodsId").getAsString().equals(goodsId)) {
				return l;
			}
		}
		return null;
	}

	private static JsonObject myReturn(Store st, Request r, String id) {
		for (JsonObject b : st.table("mallReturns")) {
			if (b.get("id").getAsString().equals(id) && b.get("userId").getAsString().equals(r.user().userId)) {
				return b;
			}
		}
		return null;
	}

	private static JsonObject returnItem(Request r, Store st, JsonObject b) {
		Store.Order o = st.orders.get(b.get("orderId").getAsString());
		Store.Shop shop = st.shops.get(b.get("shopId").getAsString());
		JsonObject l = o == null ? null : line(o, b.get("goodsId").getAsString());
		JsonObject item = new JsonObject();
		item.add("id", b.get("id"));
		item.add("state", b.get("state"));
		item.add("reason", b.get("reason"));
		item.add("amount", b.get("amount"));
		item.addProperty("tianbao", "0");
		item.add("goodsId", b.get("goodsId"));
		item.addProperty("shopName", shop.name);
		item.addProperty("logoUrl", url(r, shop.picture));
		item.addProperty("goodsName", l == null ? null : l.get("name").getAsString());
		item.addProperty("showPicture", l == null ? null : url(r, l.get("picture").getAsString()));
		item.addProperty("newPrice", l == null ? null : l.get("price").getAsString());
		item.addProperty("backDate", time(b.get("time").getAsLong()));
		item.add("expressId", b.get("expressId"));
		item.add("expressName", b.get("expressName"));
		return item;
	}

	private static int countWorks(Store st, String userId) {
		int n = 0;
		for (Store.Work w : st.works.values()) {
			n += w.userId.equals(userId) ? 1 : 0;
		}
		return n;
	}

	private static int countGoods(Store st, String shopId, String state) {
		int n = 0;
		for (Store.Goods g : st.goods.values()) {
			n += g.shopId.equals(shopId) && state.equals(g.state) ? 1 : 0;
		}
		return n;
	}

	static String money(double amount) {
		return new BigDecimal(String.valueOf(amount)).stripTrailingZeros().toPlainString();
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
