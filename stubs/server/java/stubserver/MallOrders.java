package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/**
 * Mall seller and order endpoints: the buyer's and the seller's order tabs and their actions (cancel, remind, ship,
 * confirm receipt, extend, delete), order details, the seller's returns, statistics, store information, assets,
 * bills, messages, the shop deposit and the seller pay password (the same {@code sellerPayPwd} the shop-account
 * screens set). Orders are those the buying jobs make (MallBuy); an unpaid order is closed a day after it was made.
 * When the buyer confirms receipt the order's amount goes to the shop's account.
 */
final class MallOrders {

	static final long PAY_TIME = 24 * 3600 * 1000L;

	private MallOrders() {
	}

	static void register(StubServer s) {
		Store st = s.store;

		// a tab's state ("type"), or the order search (key: goods or shop name, or order number)
		s.userRoute("/tyjserver/order/borders", r -> {
			String key = r.required("key");
			List<JsonObject> list = new ArrayList<>();
			for (Store.Order o : orders(st, r.user().userId, null, r.param("type"))) {
				JsonObject item = Mall.orderItem(r, st, o);
				if (key == null || item.toString().contains(key)) {
					list.add(item);
				}
			}
			return success(Home.page(r, list, "orders", 10));
		});

		s.userRoute("/tyjserver/order/sorders", r -> {
			Store.Shop shop = Mall.shopOf(st, r.user().userId);
			if (shop == null) {
				return state("noSeller");
			}
			List<JsonObject> list = new ArrayList<>();
			for (Store.Order o : orders(st, null, shop.id, r.param("type"))) {
				Store.User buyer = st.userById(o.buyerId);
				JsonObject item = item(r, o);
				item.addProperty("userId", buyer.userId);
				item.addProperty("nickName", buyer.nickName);
				item.addProperty("portrait", url(r, buyer.portrait));
				list.add(item);
			}
			return success(Home.page(r, list, "orders", 10));
		});

		s.userRoute("/tyjserver/order/border", r -> {
			Store.Order o = buyerOrder(st, r);
			return o == null ? state("illegal") : success(detail(st, r, o, false));
		});
		s.userRoute("/tyjserver/order/sorder", r -> {
			Store.Order o = sellerOrder(st, r);
			return o == null ? state("illegal") : success(detail(st, r, o, true));
		});

		s.userRoute("/tyjserver/order/cancel", r -> {
			Store.Order o = buyerOrder(st, r);
			if (o == null || r.required("reason") == null) {
				return state("illegal");
			}
			if (!"1".equals(o.state)) {
				return state("fail");
			}
			o.state = "0";
			o.remark = r.required("reason");
			for (JsonObject line : o.lines) {
				Store.Goods g = st.goods.get(line.get("goodsId").getAsString());
				if (g != null) {
					g.stock++;
				}
			}
			return state("success");
		});

		// once in six hours an order
		s.userRoute("/tyjserver/order/reminder", r -> {
			Store.Order o = buyerOrder(st, r);
			if (o == null || !"2".equals(o.state)) {
				return state("illegal");
			}
			for (Store.Notice n : st.notices) {
				if ("remind".equals(n.kind) && o.id.equals(n.targetId) && System.currentTimeMillis() - n.time < 6 * 3600 * 1000L) {
					return state("fail");
				}
			}
			st.notify(st.shops.get(o.shopId).userId, o.buyerId, "remind", o.id, "买家提醒您尽快发货");
			return state("success");
		});

		s.userRoute("/tyjserver/order/delivery", r -> {
			Store.Order o = sellerOrder(st, r);
			String name = r.required("name"), number = r.required("number");
			if (o == null || name == null || number == null) {
				return state("illegal");
			}
			if (!"2".equals(o.state)) {
				return state("fail");
			}
			o.state = "3";
			o.carrier = name;
			o.waybill = number;
			o.shipped = System.currentTimeMillis();
			st.notify(o.buyerId, r.user().userId, "system", o.id, "您的订单已发货");
			return state("success");
		});

		s.userRoute("/tyjserver/order/deliver", r -> {
			Store.Order o = buyerOrder(st, r);
			if (o == null) {
				o = sellerOrder(st, r);
			}
			if (o == null || o.waybill == null) {
				return state("illegal");
			}
			JsonObject data = new JsonObject();
			data.addProperty("expressId", o.waybill);
			data.addProperty("expressName", o.carrier);
			data.addProperty("companyName", o.carrier);
			data.addProperty("courierId", o.waybill);
			return success(data);
		});

		s.userRoute("/tyjserver/order/confirm", r -> {
			Store.Order o = buyerOrder(st, r);
			if (o == null) {
				return state("illegal");
			}
			if (!"3".equals(o.state)) {
				return state("fail");
			}
			o.state = "4";
			o.received = System.currentTimeMillis();
			Store.Shop shop = st.shops.get(o.shopId);
			shop.amount = MallBuy.round(shop.amount + o.amount);
			// the sale's pending bill (made when the buyer paid) is now income
			for (JsonObject b : st.table("billRecords")) {
				if (shop.userId.equals(b.get("userId").getAsString()) && b.get("profile").getAsString().endsWith("订单" + o.id)) {
					b.addProperty("filter", "6");
					b.addProperty("state", "2");
				}
			}
			return state("success");
		});

		// the buyer may extend the time to receive once
		s.userRoute("/tyjserver/order/extended", r -> {
			Store.Order o = buyerOrder(st, r);
			if (o == null || !"3".equals(o.state) || !st.mark("extendOrder", o.buyerId, o.id, true)) {
				return state("fail");
			}
			return state("success");
		});

		s.userRoute("/tyjserver/order/delete", r -> {
			Store.Order o = buyerOrder(st, r);
			if (o == null) {
				return state("illegal");
			}
			if (!"0".equals(o.state) && !"4".equals(o.state)) {
				return state("fail");
			}
			st.mark("deleteOrder", o.buyerId, o.id, true);
			return state("success");
		});

		// success: to pay (the pay screen); existed: paid already (type 1) or a WeChat payment begun (type 2)
		s.userRoute("/tyjserver/order/payCheck", r -> {
			Store.Order o = buyerOrder(st, r);
			if (o == null || "0".equals(o.state)) {
				return state("illegal");
			}
			JsonObject data = new JsonObject();
			data.addProperty("orderId", o.id);
			if (!"1".equals(o.state) || wxBegun(st, o.id)) {
				data.addProperty("amount", MallBuy.money(o.amount));
				data.addProperty("type", "1".equals(o.state) ? "2" : "1");
				JsonObject existed = state("existed");
				existed.add("data", data);
				return existed;
			}
			int maxPoints = 0;
			for (JsonObject line : o.lines) {
				Store.Goods g = st.goods.get(line.get("goodsId").getAsString());
				maxPoints += g == null ? 0 : (int) (g.price * Home.number(g.goodsRate, 0) / 100);
			}
			data.addProperty("totalPrice", MallBuy.money(o.amount));
			data.addProperty("maxTianbao", String.valueOf(maxPoints));
			return success(data);
		});
	}

	/** A buyer's (or a shop's) orders, newest first, of one tab's state ("type"; none: all). */
	static List<Store.Order> orders(Store st, String buyerId, String shopId, String type) {
		List<Store.Order> list = new ArrayList<>();
		for (Store.Order o : st.orders.values()) {
			closeIfUnpaid(o);
			boolean mine = buyerId != null ? buyerId.equals(o.buyerId) && !st.has("deleteOrder", buyerId, o.id)
					: shopId.equals(o.shopId);
			if (mine && (type == null || type.isEmpty() || type.equals(o.state))) {
				list.add(0, o);
			}
		}
		return list;
	}

	/** An unpaid order is closed when its time to pay is over. */
	private static void closeIfUnpaid(Store.Order o) {
		if ("1".equals(o.state) && System.currentTimeMillis() - o.created > PAY_TIME) {
			o.state = "0";
		}
	}

	private static Store.Order buyerOrder(Store st, Request r) {
		Store.Order o = st.orders.get(String.valueOf(r.param("orderId")));
		return o == null || !o.buyerId.equals(r.user().userId) ? null : o;
	}

	private static Store.Order sellerOrder(Store st, Request r) {
		Store.Order o = st.orders.get(String.valueOf(r.param("orderId")));
		Store.Shop shop = Mall.shopOf(st, r.user().userId);
		return o == null || shop == null || !shop.id.equals(o.shopId) ? null : o;
	}

	private static boolean wxBegun(Store st, String orderId) {
		for (JsonObject p : st.table("wxPrepays")) {
			if (orderId.equals(p.get("orderId").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** A row of the order tabs. */
	private static JsonObject item(Request r, Store.Order o) {
		JsonObject item = new JsonObject();
		item.addProperty("orderId", o.id);
		item.addProperty("state", o.state);
		item.addProperty("time", time(o.created));
		item.addProperty("timeLength", "1".equals(o.state) ? Math.max(0, o.created + PAY_TIME - System.currentTimeMillis()) : 0);
		item.addProperty("price", o.amount);
		item.addProperty("count", o.lines.size());
		JsonArray goods = new JsonArray();
		for (JsonObject line : o.lines) {
			JsonObject g = new JsonObject();
			g.add("goodsName", line.get("name"));
			g.addProperty("image", url(r, line.get("picture").getAsString()));
			goods.add(g);
		}
		item.add("goods", goods);
		return item;
	}

	/** An order's detail page: the order with its address and payment, its goods, its shipment. */
	private static JsonObject detail(Store st, Request r, Store.Order o, boolean seller) {
		JsonObject order = new JsonObject();
		order.addProperty("orderId", o.id);
		order.addProperty("state", o.state);
		order.addProperty("createDate", time(o.created));
		order.addProperty("timeLength", "1".equals(o.state) ? Math.max(0, o.created + PAY_TIME - System.currentTimeMillis()) : 0);
		order.addProperty("note", o.remark);
		order.addProperty("expressFare", "0");
		order.addProperty("totalPrice", MallBuy.money(o.amount));
		double original = 0;
		for (JsonObject line : o.lines) {
			Store.Goods g = st.goods.get(line.get("goodsId").getAsString());
			original += g == null ? line.get("price").getAsDouble() : g.price;
		}
		order.addProperty("originalCost", MallBuy.money(original));
		order.addProperty("discount", MallBuy.money(MallBuy.round(original - o.amount)));
		for (JsonObject a : st.table("mallAddresses")) {
			if (a.get("receiveId").getAsString().equals(o.addressId)) {
				for (String k : new String[] {"name", "tel", "province", "city", "area", "addr"}) {
					order.add(k, a.get(k));
				}
			}
		}
		Store.Shop shop = st.shops.get(o.shopId);
		Store.User buyer = st.userById(o.buyerId);
		order.addProperty("shopId", shop.id);
		order.addProperty("shopName", shop.name);
		order.addProperty("logoUrl", url(r, shop.picture));
		order.addProperty("userId", buyer.userId);
		order.addProperty("nickName", buyer.nickName);
		order.addProperty("portrait", url(r, buyer.portrait));
		if (!"1".equals(o.state) && !"0".equals(o.state)) {
			JsonObject pay = new JsonObject();
			pay.addProperty("amount", MallBuy.money(o.amount));
			pay.addProperty("payDate", time(o.created));
			pay.addProperty("type", "1");
			order.add("payInfo", pay);
		}
		JsonArray goods = new JsonArray();
		for (JsonObject line : o.lines) {
			Store.Goods g = st.goods.get(line.get("goodsId").getAsString());
			JsonObject item = new JsonObject();
			item.addProperty("orderId", o.id);
			item.add("goodsId", line.get("goodsId"));
			item.add("name", line.get("name"));
			item.addProperty("imagePath", url(r, line.get("picture").getAsString()));
			item.addProperty("newPrice", line.get("price").getAsString());
			item.addProperty("price", g == null ? null : MallBuy.money(g.price));
			item.addProperty("skill", g == null ? null : g.skill);
			item.addProperty("material", g == null ? null : g.material);
			item.addProperty("goodsSize", g == null ? null : g.size);
			item.addProperty("scene", g == null ? null : g.scene);
			item.addProperty("state", g == null ? "-1" : g.state);
			goods.add(item);
		}
		JsonObject data = new JsonObject();
		data.add("order", order);
		data.add("goodes", goods);
		if (o.waybill != null) {
			JsonObject delivery = new JsonObject();
			delivery.addProperty("expressName", o.carrier);
			delivery.addProperty("expressId", o.waybill);
			delivery.addProperty("deliveryDate", time(o.shipped));
			data.add("deliveryInfo", delivery);
		}
		return data;
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
