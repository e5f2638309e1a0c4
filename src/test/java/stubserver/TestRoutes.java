package stubserver;

import static stubserver.StubServer.state;

/**
 * Test-only calls on the server replacement, registered by the tests' run listener (not by the server): credit a
 * user's balance (a test that needs money), set a user's record fields for a test's precondition (e.g. a pay
 * password), change what an operator publishes in the seed (e.g. a new app version), and read the last SMS code sent
 * to a phone (the server prints it).
 */
public final class TestRoutes {

	private TestRoutes() {
	}

	public static void register(StubServer s) {
		s.route("/test/credit", r -> {
			Store.User u = s.store.userByPhone(r.param("phone"));
			u.balance += Double.parseDouble(r.param("amount"));
			return state("success");
		});
		// phone=...&field=value...: sets those fields of the user's record
		s.route("/test/user", r -> {
			Store.User u = s.store.userByPhone(r.param("phone"));
			for (java.util.Map.Entry<String, String> e : r.params.entrySet()) {
				java.lang.reflect.Field f = Store.User.class.getDeclaredField(e.getKey());
				f.set(u, f.getType() == double.class ? Double.valueOf(e.getValue())
						: f.getType() == int.class ? Integer.valueOf(e.getValue()) : (Object) e.getValue());
			}
			return state("success");
		});
		// phone=...&name=...&price=...: a goods item on sale in that user's shop (a shop made for the user if none),
		// made from a new work of the user; answers goodsId and shopId
		s.route("/test/goods", r -> {
			Store st = s.store;
			Store.User u = st.userByPhone(r.param("phone"));
			Store.Shop shop = null;
			for (Store.Shop sh : st.shops.values()) {
				shop = u.userId.equals(sh.userId) ? sh : shop;
			}
			if (shop == null) {
				shop = new Store.Shop();
				shop.id = st.newId();
				shop.userId = u.userId;
				shop.name = u.nickName + "的店";
				shop.picture = "/tyjserver/img/shop_" + shop.id + ".png";
				st.shops.put(shop.id, shop);
			}
			Store.Work w = new Store.Work();
			w.id = st.newId();
			w.userId = u.userId;
			w.name = r.param("name");
			w.classify = "国画";
			w.width = "60";
			w.height = "80";
			w.picture = "/tyjserver/img/work_" + w.id + ".png";
			st.works.put(w.id, w);
			Store.Goods g = new Store.Goods();
			g.id = st.newId();
			g.shopId = shop.id;
			g.userId = u.userId;
			g.workId = w.id;
			g.name = w.name;
			g.picture = w.picture;
			g.price = Double.parseDouble(r.param("price"));
			g.orgPrice = String.format(java.util.Locale.ROOT, "%.2f", g.price);
			if (r.param("goodsType") != null) {
				g.goodsType = r.param("goodsType");
			}
			if (r.param("goodsRate") != null) {
				g.goodsRate = r.param("goodsRate");
			}
			// the listing's text, as goods/uploadText keeps it (none: as seed goods)
			g.size = r.param("goodsSize");
			g.skill = r.param("skill");
			g.material = r.param("material");
			g.scene = r.param("scene");
			st.goods.put(g.id, g);
			com.google.gson.JsonObject o = state("success");
			o.addProperty("goodsId", g.id);
			o.addProperty("shopId", shop.id);
			return o;
		});
		// key=<seed object>&field=value...: sets those fields of a seed object
		s.route("/test/seed", r -> {
			com.google.gson.JsonObject o = s.seed.getAsJsonObject(r.param("key"));
			for (java.util.Map.Entry<String, String> e : r.params.entrySet()) {
				if (!e.getKey().equals("key")) {
					o.addProperty(e.getKey(), e.getValue());
				}
			}
			return state("success");
		});
		// phone=...&kind=...&targetId=...: a mark of that user (e.g. a collected shop), for a list's precondition
		s.route("/test/mark", r -> {
			s.store.mark(r.param("kind"), s.store.userByPhone(r.param("phone")).userId, r.param("targetId"), true);
			return state("success");
		});
		// orderId=...&carrier=...&waybill=...: the seller has shipped the order (the shipping screens are another job's)
		s.route("/test/ship", r -> {
			Store.Order o = s.store.orders.get(r.param("orderId"));
			o.carrier = r.param("carrier");
			o.waybill = r.param("waybill");
			o.state = "3";
			return state("success");
		});
		// phone, name, libClass ("sign"/"identity"), day: a work in the user's works library, as the signing and tag
		// devices put it there (the art albums pick from it)
		s.route("/test/libraryWork", r -> {
			Store.Work w = new Store.Work();
			w.id = s.store.newId();
			w.userId = s.store.userByPhone(r.param("phone")).userId;
			w.name = r.param("name");
			w.libClass = r.param("libClass");
			w.day = r.param("day");
			w.stampState = "1";
			w.picture = "/tyjserver/img/library_" + w.id + ".png";
			w.width = "50";
			w.height = "70";
			s.store.works.put(w.id, w);
			com.google.gson.JsonObject o = state("success");
			o.addProperty("worksId", w.id);
			return o;
		});
		// a work of the user (phone, name): the seller's precondition for a listing
		s.route("/test/work", r -> {
			Store.Work w = new Store.Work();
			w.id = s.store.newId();
			w.userId = s.store.userByPhone(r.param("phone")).userId;
			w.name = r.param("name");
			w.classify = "国画/山水";
			w.picture = StubServer.IMG + "work" + w.id + ".png";
			s.store.works.put(w.id, w);
			return StubServer.success(new com.google.gson.JsonPrimitive(w.id));
		});
		// an order of the buyer (phone) for goods (goodsId) in a state: the buying job's outcome as a precondition
		s.route("/test/order", r -> {
			Store.Goods g = s.store.goods.get(r.param("goodsId"));
			Store.Order o = new Store.Order();
			o.id = s.store.newId();
			o.buyerId = s.store.userByPhone(r.param("phone")).userId;
			o.shopId = g.shopId;
			o.state = r.param("state");
			o.amount = g.price;
			o.carrier = r.param("carrier");
			o.waybill = r.param("waybill");
			com.google.gson.JsonObject line = new com.google.gson.JsonObject();
			line.addProperty("goodsId", g.id);
			line.addProperty("name", g.name);
			line.addProperty("picture", g.picture);
			line.addProperty("price", Mall.money(g.price));
			line.addProperty("num", 1);
			o.lines.add(line);
			s.store.orders.put(o.id, o);
			return StubServer.success(new com.google.gson.JsonPrimitive(o.id));
		});
		// the user's shop (phone, name): the open-a-shop job's outcome as a precondition
		s.route("/test/shop", r -> {
			Store.Shop shop = new Store.Shop();
			shop.id = s.store.newId();
			shop.userId = s.store.userByPhone(r.param("phone")).userId;
			shop.name = r.param("name");
			shop.picture = StubServer.IMG + "shop" + shop.id + ".png";
			s.store.shops.put(shop.id, shop);
			return StubServer.success(new com.google.gson.JsonPrimitive(shop.id));
		});
		// goods in the user's cart (phone, goodsId): the add-to-cart job's outcome as a precondition
		s.route("/test/cart", r -> {
			com.google.gson.JsonObject row = new com.google.gson.JsonObject();
			row.addProperty("userId", s.store.userByPhone(r.param("phone")).userId);
			row.addProperty("goodsId", r.param("goodsId"));
			row.addProperty("num", 1);
			s.store.table("mallCarts").add(row);
			return state("success");
		});
		// albumId=...&photoUrl=...&sort=...: a photo in a photo album, as the album's photo upload puts it there
		s.route("/test/photo", r -> {
			com.google.gson.JsonObject p = new com.google.gson.JsonObject();
			p.addProperty("photoId", s.store.newId());
			p.addProperty("albumId", r.param("albumId"));
			p.addProperty("photoUrl", r.param("photoUrl"));
			p.addProperty("sort", Integer.parseInt(r.param("sort")));
			s.store.table("photos").add(p);
			return state("success");
		});
		// name=...: the rows of one of the store's tables (what the app sends without reading an answer, e.g. usage records)
		s.route("/test/table", r -> StubServer.success(new com.google.gson.Gson().toJsonTree(s.store.table(r.param("name")))));
		// path=...: an uploaded picture the server has lost (a download of it fails)
		s.route("/test/lose", r -> {
			String path = r.param("path");
			s.store.uploads.remove(path.substring(path.indexOf(StubServer.UPLOAD) + StubServer.UPLOAD.length()));
			return state("success");
		});
		s.route("/test/code", r -> {
			com.google.gson.JsonObject o = state("success");
			o.addProperty("code", s.store.codes.get(r.param("phone")));
			return o;
		});
	}
}
