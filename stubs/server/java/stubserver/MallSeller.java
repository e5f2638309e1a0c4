package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Home.number;
import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/**
 * The seller's back office over the shared store: after-sales (the returns buyers apply for in table "mallReturns";
 * the seller confirms a return received, the buyer is refunded to the balance and, for a received order, the amount
 * leaves the shop's account), store statistics (counted from the store), store information, the shop's account
 * (Shop.amount, Shop.tianbao), its bills and messages (made from its received orders, done returns and deposits), the
 * shop deposit (table "shopDeposits": {"id","shopId","userId","amount","state" "0" to pay / "1" paid,"time","paid"},
 * paid from the shop's account with the seller pay password; the amount is the seed's "mallSeller.deposit") and the
 * seller pay password ({@code User.sellerPayPwd}, the one the shopAcct screens set too).
 */
final class MallSeller {

	private MallSeller() {
	}

	static void register(StubServer s) {
		Store st = s.store;
		String deposit = s.seed.getAsJsonObject("mallSeller").get("deposit").getAsString();

		// ---- after-sales ----
		seller(s, "/tyjserver/backGoods/getSellerBackGoodsInfo", (r, shop) -> {
			String key = r.required("key");
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject b : st.table("mallReturns")) {
				JsonObject item = returnItem(st, r, b);
				if (b.get("shopId").getAsString().equals(shop.id) && (key == null || item.toString().contains(key))) {
					list.add(0, item);
				}
			}
			return success(Home.page(r, list, "goods", 10));
		});

		seller(s, "/tyjserver/backGoods/getSellerBackGoodsDetails", (r, shop) -> {
			JsonObject b = shopReturn(st, shop, r.param("id"));
			if (b == null) {
				return state("illegal");
			}
			JsonArray data = new JsonArray();
			data.add(returnItem(st, r, b));
			return success(data);
		});

		// the goods are back: the buyer gets the amount back to the balance
		seller(s, "/tyjserver/backGoods/confirmBackGoods", (r, shop) -> {
			JsonObject b = shopReturn(st, shop, r.param("Id"));
			if (b == null || !"2".equals(b.get("state").getAsString())) {
				return state("illegal");
			}
			double amount = Double.parseDouble(b.get("amount").getAsString());
			Store.Order o = st.orders.get(b.get("orderId").getAsString());
			if (o != null && "4".equals(o.state)) {
				shop.amount = MallBuy.round(shop.amount - amount);
			}
			Store.User buyer = st.userById(b.get("userId").getAsString());
			buyer.balance = MallBuy.round(buyer.balance + amount);
			MallBuy.bill(st, buyer.userId, "3", "1", "1", "2", MallBuy.money(amount), "退货退款", "2");
			b.addProperty("state", "3");
			b.addProperty("doneTime", System.currentTimeMillis());
			st.notify(buyer.userId, shop.userId, "system", b.get("id").getAsString(), "卖家已确认收到退货，退款已到账");
			return state("success");
		});

		// ---- statistics, store information, the shop's account ----
		seller(s, "/tyjserver/seller/appCountShop", (r, shop) -> {
			int orders = 0, traded = 0, selling = 0, browse = 0;
			for (Store.Order o : st.orders.values()) {
				if (o.shopId.equals(shop.id)) {
					orders++;
					traded += "4".equals(o.state) ? 1 : 0;
				}
			}
			for (Store.Goods g : st.goods.values()) {
				if (g.shopId.equals(shop.id)) {
					selling += "1".equals(MallBuy.shown(st, g)) ? 1 : 0;
					browse += g.views;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("shopName", shop.name);
			data.addProperty("description", shop.description);
			data.addProperty("logoUrl", url(r, shop.picture));
			data.addProperty("amount", MallBuy.money(shop.amount));
			data.addProperty("tianbao", String.valueOf(shop.tianbao));
			data.addProperty("orderCount", String.valueOf(orders));
			data.addProperty("collectCount", String.valueOf(st.markers("collectShop", shop.id).size()));
			data.addProperty("browseCount", String.valueOf(browse));
			data.addProperty("sellingCount", String.valueOf(selling));
			data.addProperty("tradedCount", String.valueOf(traded));
			return success(data);
		});

		// name (at most 10) and description (at most 20), and a new logo when one is sent
		seller(s, "/tyjserver/seller/updateShop", (r, shop) -> {
			String name = r.required("name"), description = r.param("description");
			if (name == null || name.length() > 10 || description != null && description.trim().length() > 20) {
				return state("illegal");
			}
			shop.name = name;
			shop.description = description == null ? null : description.trim();
			for (Request.Upload f : r.files) {
				if ("logo".equals(f.field) && f.bytes.length > 0) {
					shop.picture = st.saveUpload(r, f);
				}
			}
			return state("success");
		});

		// the store's cover: the picture sent becomes the banner of its storefronts
		seller(s, "/tyjserver/seller/appUploadBanner", (r, shop) -> {
			for (Request.Upload f : r.files) {
				if ("banner".equals(f.field) && f.bytes.length > 0) {
					shop.banner = st.saveUpload(r, f);
					return state("success");
				}
			}
			return state("illegal");
		});

		// the store's return address, under the keys the address screen sends and reads (data null until saved)
		seller(s, "/tyjserver/seller/queryShopReceive", (r, shop) -> success(shop.receive));
		seller(s, "/tyjserver/seller/uploadeShopReceve", (r, shop) -> {
			JsonObject address = new JsonObject();
			for (String key : new String[] {"receName", "contactPhone", "reProvince", "reCity", "reCounty", "reStreet", "postcode"}) {
				String value = r.required(key);
				if (value == null) {
					return state("illegal");
				}
				address.addProperty(key, value);
			}
			shop.receive = address;
			return state("success");
		});

		seller(s, "/tyjserver/seller/queryAcct", (r, shop) -> {
			JsonObject data = new JsonObject();
			data.addProperty("amount", MallBuy.money(shop.amount));
			data.addProperty("tianbao", String.valueOf(shop.tianbao));
			return success(data);
		});

		// ---- bills, balance payments, account messages ----
		seller(s, "/tyjserver/seller/queryBill", (r, shop) -> bills(bills(st, r, shop), r, "nowPage"));
		seller(s, "/tyjserver/seller/appQueryAcctRecord", (r, shop) -> bills(bills(st, r, shop), r, "currentPage"));

		seller(s, "/tyjserver/seller/queryBillDetail", (r, shop) -> {
			for (JsonObject b : bills(st, r, shop)) {
				if (b.get("orderGoodsId").getAsString().equals(r.param("orderGoodsId"))) {
					JsonObject data = new JsonObject(), date = new JsonObject();
					data.addProperty("logoUrl", url(r, shop.picture));
					data.addProperty("shopName", shop.name);
					data.add("totalPrice", b.get("amount"));
					data.add("orderState", b.get("state"));
					data.add("goodsName", b.get("name"));
					date.add("time", b.getAsJsonObject("recordDate").get("time"));
					data.add("recordDate", date);
					data.addProperty("tianbao", "0");
					data.add("recordType", b.get("recordType"));
					data.addProperty("payType", "1");
					data.add("realPay", b.get("amount"));
					return success(data);
				}
			}
			return state("illegal");
		});

		// messageState 1 the money of a sale arrived, 2 a refund
		seller(s, "/tyjserver/seller/appQueryAcctMess", (r, shop) -> {
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject b : bills(st, r, shop)) {
				String type = b.get("type").getAsString();
				if ("2".equals(type) || "3".equals(type)) {
					JsonObject m = new JsonObject();
					boolean sale = "2".equals(type);
					m.addProperty("messageState", sale ? "1" : "2");
					m.addProperty("messageType", sale ? "货款到账了" : "退货退款");
					m.addProperty("messageContent", (sale ? "售出的藏品已确认收货，货款已到账：" : "退货已收到，已退款给买家：")
							+ b.get("name").getAsString() + " ¥" + b.get("amount").getAsString());
					m.add("messageImg", b.get("picture"));
					m.addProperty("orderTime", b.get("orderTime").getAsString().substring(0, 10));
					m.addProperty("time", MallOrders.time(b.getAsJsonObject("recordDate").get("time").getAsLong()).substring(0, 16));
					all.add(m);
				}
			}
			int size = number(r.param("pageSize"), 20), page = number(r.param("page"), 1);
			JsonArray data = new JsonArray();
			for (JsonObject item : Home.page(all, page, size)) {
				data.add(item);
			}
			return success(data);
		});

		// ---- the shop deposit ----
		seller(s, "/tyjserver/order/appCreateCauOrdr", (r, shop) -> {
			JsonObject d = null;
			for (JsonObject x : st.table("shopDeposits")) {
				if (x.get("shopId").getAsString().equals(shop.id)) {
					d = x;
				}
			}
			if (d != null && "1".equals(d.get("state").getAsString())) {
				return state("fail");
			}
			if (d == null) {
				d = new JsonObject();
				d.addProperty("id", st.newId());
				d.addProperty("shopId", shop.id);
				d.addProperty("userId", shop.userId);
				d.addProperty("amount", deposit);
				d.addProperty("state", "0");
				d.addProperty("time", System.currentTimeMillis());
				st.table("shopDeposits").add(d);
			}
			JsonObject data = new JsonObject();
			data.add("ordrId", d.get("id"));
			data.add("realPay", d.get("amount"));
			return success(data);
		});

		// paid from the shop's account, after the seller pay password was checked (checkSelAcctPwd)
		seller(s, "/tyjserver/order/appCauOrdrPay", (r, shop) -> {
			JsonObject d = null;
			for (JsonObject x : st.table("shopDeposits")) {
				d = x.get("id").getAsString().equals(r.param("orderId")) && x.get("shopId").getAsString().equals(shop.id) ? x : d;
			}
			if (d == null || !"0".equals(d.get("state").getAsString())
					|| !st.mark("sellerPwdChecked", r.user().userId, "deposit", false)) {
				return state("illegal");
			}
			double amount = Double.parseDouble(d.get("amount").getAsString());
			if (shop.amount < amount) {
				return state("fail");
			}
			shop.amount = MallBuy.round(shop.amount - amount);
			d.addProperty("state", "1");
			d.addProperty("paid", System.currentTimeMillis());
			return state("success");
		});

		// ---- the seller pay password ----
		s.userRoute("/tyjserver/sellerAcct/existsSellerAcctPwd", r -> state(r.user().sellerPayPwd != null ? "success" : "fail"));

		s.userRoute("/tyjserver/sellerAcct/setSellerAcctPwd", r -> Mall.setSellerPayPwd(r.user(), r.required("sellerAcctPwd")));

		s.userRoute("/tyjserver/seller/checkSelAcctPwd", r -> {
			String pwd = r.required("sellerAcctPassword");
			if (pwd == null) {
				return state("illegal");
			}
			if (!pwd.equals(r.user().sellerPayPwd)) {
				return state("errorPwd");
			}
			st.mark("sellerPwdChecked", r.user().userId, "deposit", true);
			return state("success");
		});

		s.userRoute("/tyjserver/sellerAcct/forgetSellerAcctPwdSend", r -> {
			st.sendCode(r.user().phone);
			return state("success");
		});

		s.userRoute("/tyjserver/sellerAcct/checkSelPwdOrIdent",
				r -> state(checkPwdOrIdent(r.user(), r.param("checkType"), r.param("oldPwd"), r.param("ident"))));

		s.userRoute("/tyjserver/sellerAcct/updateSellerAcctPwd", r -> {
			Store.User u = r.user();
			String pwd = r.required("newSellerAcctPwd");
			if (pwd == null || !pwd.matches("\\d{6}")) {
				return state("illegal");
			}
			String code = r.param("receiveCode");
			if (code == null || !code.equals(st.codes.get(u.phone))) {
				return state("errorCode");
			}
			if (!"success".equals(checkPwdOrIdent(u, r.param("checkType"), r.param("oldPwd"), r.param("ident")))) {
				return state("fail");
			}
			st.checkCode(u.phone, code);
			u.sellerPayPwd = pwd;
			return state("success");
		});
	}

	/** An endpoint of the signed-in user's shop: noSeller without one. */
	private interface ShopHandler {
		Object handle(Request r, Store.Shop shop) throws Exception;
	}

	private static void seller(StubServer s, String path, ShopHandler h) {
		s.userRoute(path, r -> {
			Store.Shop shop = Mall.shopOf(s.store, r.user().userId);
			return shop == null ? state("noSeller") : h.handle(r, shop);
		});
	}

	private static JsonObject shopReturn(Store st, Store.Shop shop, String id) {
		for (JsonObject b : st.table("mallReturns")) {
			if (b.get("id").getAsString().equals(id) && b.get("shopId").getAsString().equals(shop.id)) {
				return b;
			}
		}
		return null;
	}

	/** A return as the seller's after-sales screens show it. */
	private static JsonObject returnItem(Store st, Request r, JsonObject b) {
		Store.Order o = st.orders.get(b.get("orderId").getAsString());
		Store.User buyer = st.userById(b.get("userId").getAsString());
		JsonObject line = o == null ? null : line(o, b.get("goodsId").getAsString());
		JsonObject item = new JsonObject();
		item.add("id", b.get("id"));
		item.add("state", b.get("state"));
		item.add("amount", b.get("amount"));
		item.addProperty("tianbao", "0");
		item.add("goodsId", b.get("goodsId"));
		item.addProperty("orderGoodsId", b.get("orderId").getAsString() + "_" + b.get("goodsId").getAsString());
		item.addProperty("backDate", MallOrders.time(b.get("time").getAsLong()));
		item.addProperty("nickName", buyer.nickName);
		item.addProperty("portrait", url(r, buyer.portrait));
		item.addProperty("goodsName", line == null ? null : line.get("name").getAsString());
		item.addProperty("showPicture", line == null ? null : url(r, line.get("picture").getAsString()));
		item.addProperty("newPrice", line == null ? null : line.get("price").getAsString());
		item.add("expressId", b.get("expressId"));
		item.add("expressName", b.get("expressName"));
		return item;
	}

	private static JsonObject line(Store.Order o, String goodsId) {
		for (JsonObject l : o.lines) {
			if (l.get("goodsId").getAsString().equals(goodsId)) {
				return l;
			}
		}
		return null;
	}

	/**
	 * The shop's bills, newest first: type "2" a sale's money in (a received order's line), "3" a refund out (a done
	 * return), "1" the deposit paid; each moved the shop's account (the balance-payment records are the same rows).
	 */
	private static List<JsonObject> bills(Store st, Request r, Store.Shop shop) {
		List<JsonObject> all = new ArrayList<>();
		for (Store.Order o : st.orders.values()) {
			if (o.shopId.equals(shop.id) && "4".equals(o.state)) {
				Store.User buyer = st.userById(o.buyerId);
				for (JsonObject l : o.lines) {
					all.add(bill(r, "2", "2", o.received, l.get("price").getAsString(), o.state, url(r, buyer.portrait),
							o.id + "_" + l.get("goodsId").getAsString(), l.get("name").getAsString(),
							url(r, l.get("picture").getAsString()), o.created));
				}
			}
		}
		for (JsonObject b : st.table("mallReturns")) {
			Store.Order o = st.orders.get(b.get("orderId").getAsString());
			JsonObject l = o == null ? null : line(o, b.get("goodsId").getAsString());
			if (l != null && b.get("shopId").getAsString().equals(shop.id) && "3".equals(b.get("state").getAsString())) {
				all.add(bill(r, "3", "1", b.get("doneTime").getAsLong(), b.get("amount").getAsString(), o.state,
						url(r, st.userById(o.buyerId).portrait), "back_" + b.get("id").getAsString(), l.get("name").getAsString(),
						url(r, l.get("picture").getAsString()), o.created));
			}
		}
		for (JsonObject d : st.table("shopDeposits")) {
			if (d.get("shopId").getAsString().equals(shop.id) && "1".equals(d.get("state").getAsString())) {
				all.add(bill(r, "1", null, d.get("paid").getAsLong(), d.get("amount").getAsString(), "", url(r, shop.picture),
						"deposit_" + d.get("id").getAsString(), "消费保证金", url(r, shop.picture), d.get("time").getAsLong()));
			}
		}
		all.sort((a, b) -> Long.compare(b.getAsJsonObject("recordDate").get("time").getAsLong(),
				a.getAsJsonObject("recordDate").get("time").getAsLong()));
		return all;
	}

	private static JsonObject bill(Request r, String type, String recordType, long time, String amount, String state,
			String portrait, String orderGoodsId, String name, String picture, long orderTime) {
		JsonObject b = new JsonObject(), date = new JsonObject();
		b.addProperty("recordId", orderGoodsId);
		date.addProperty("time", String.valueOf(time));
		b.add("recordDate", date);
		b.addProperty("type", type);
		b.addProperty("recordType", recordType);
		b.addProperty("amount", MallBuy.money(Double.parseDouble(amount)));
		b.addProperty("state", state);
		b.addProperty("portrait", portrait);
		b.addProperty("orderGoodsId", orderGoodsId);
		b.addProperty("name", name);
		b.addProperty("picture", picture);
		b.addProperty("orderTime", MallOrders.time(orderTime));
		return b;
	}

	/** A page of bills by the page number sent (under the name the caller uses), 10 a page. */
	private static JsonObject bills(List<JsonObject> all, Request r, String pageKey) {
		int size = 10, page = number(r.param(pageKey), 1);
		JsonArray list = new JsonArray();
		for (JsonObject item : Home.page(all, page, size)) {
			list.add(item);
		}
		JsonObject data = new JsonObject();
		data.addProperty("allRow", String.valueOf(all.size()));
		data.addProperty("currentPage", String.valueOf(page));
		data.addProperty("totalPage", String.valueOf((all.size() + size - 1) / size));
		data.addProperty("pageSize", String.valueOf(size));
		data.add("list", list);
		return success(data);
	}

	/** oldPwd: the seller pay password; ident: the ID card number on record. */
	private static String checkPwdOrIdent(Store.User u, String type, String oldPwd, String ident) {
		if ("oldPwd".equals(type)) {
			return oldPwd == null || oldPwd.isEmpty() ? "illegal" : oldPwd.equals(u.sellerPayPwd) ? "success" : "errorPwd";
		}
		if ("ident".equals(type)) {
			return u.idCard == null ? "noIdent" : u.idCard.equalsIgnoreCase(String.valueOf(ident).trim()) ? "success" : "errIdent";
		}
		return "illegal";
	}
}
