package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The in-memory store of the server replacement (users, sessions, SMS codes, uploads, ...). */
final class Store {

	static final class User {
		String userId, phone, password, nickName;
		String gender, realname, portrait, city, signature, phoneIMEI;
		/** the wallet's balance (yuan); moves only by the server's own logic */
		double balance;
		int points;
		/** the pay passwords the app keeps apart: wallet, mall buyer, mall seller (shop account); null until set */
		String walletPayPwd, buyerPayPwd, sellerPayPwd;
		/** real-name record (idCard set once verified), artist state ("1" a formal artist), invitation */
		String idCard, artistState, inviteCode, inviterId;
		/** the self-introduction (个人简介) a profile shows */
		String brief;
		/** the Alipay account bound for withdrawals and the account holder's name (the server's record); null until bound */
		String aliAccount, aliName;
		/** when the user registered */
		long created = System.currentTimeMillis();
	}

	/** A work set (作品集) of a user. */
	static final class WorksSet {
		String id, userId, name, coverWorkId;
		boolean open = true;
		long created = System.currentTimeMillis();
		final List<String> workIds = new ArrayList<>();
	}

	/** A work (作品): published into a set, or in the user's works library (signed or certified, by day). */
	static final class Work {
		String id, userId, setId, name, author, classify, description, picture;
		String height, width;
		/** "1" when stamped (signed); libClass "sign" or "identity" for a library work, null otherwise */
		String stampState = "0", libClass, day;
		/** category codes of a library work, as the library's filter sends them (e.g. "01" 国画, "02" 书法) */
		String firstClass, thirdClass;
		long created = System.currentTimeMillis();
		int views;
		/** detail pictures: id -> server path or address */
		final Map<String, String> details = new LinkedHashMap<>();
	}

	/** A mall shop. */
	static final class Shop {
		String id, userId, name, picture, description;
		/** the shop's banner picture (mall storefront header) */
		String banner;
		/** the return address the seller saved (receName, contactPhone, reProvince, ...); null until saved */
		JsonObject receive;
		/** the shop's account: what its received orders brought in, and its points */
		double amount;
		int tianbao;
		long created = System.currentTimeMillis();
	}

	/** A goods item of a shop (made from a user's work). state: "1" on sale, "0" off the shelf, "-1" deleted. */
	static final class Goods {
		String id, shopId, userId, workId, name, typeId, picture, description, state = "1";
		double price;
		int stock = 1, sold;
		/** mall buying: goodsType "1" takes part in the inviter discount (10% off), "0" not; goodsRate the percent of
		 * the price points (添宝) may pay ("0" none set yet); views the detail page's views */
		String goodsType = "0", goodsRate = "0";
		int views;
		final List<String> pictures = new ArrayList<>();
		long created = System.currentTimeMillis();
		/** the listing as the listing screens send it (mall): original price, size "L*W", skill, material,
		 * scenes "a*b"; detail rows {"id","imgUrl","imageDes"} */
		String orgPrice, size, skill, material, scene;
		final List<JsonObject> details = new ArrayList<>();
	}

	/**
	 * An order: one buyer, one shop, its goods lines. state as the order tabs send it as "type": "1" to pay,
	 * "2" to ship, "3" shipped (to receive), "4" received, "0" cancelled.
	 */
	static final class Order {
		String id, buyerId, shopId, state, addressId, carrier, waybill, remark;
		double amount;
		/** when it was shipped and received */
		long shipped, received;
		final List<JsonObject> lines = new ArrayList<>();
		long created = System.currentTimeMillis();
	}

	/** A notice to a user (follows, likes, comments, collections, system, art-circle): made by another user's act. */
	static final class Notice {
		String id, toUserId, fromUserId, kind, targetId, text;
		boolean read;
		long time = System.currentTimeMillis();
	}

	final Map<String, User> users = new LinkedHashMap<>();
	/** session id -> userId */
	final Map<String, String> sessions = new HashMap<>();
	/** phone -> the last SMS code sent to it */
	final Map<String, String> codes = new HashMap<>();
	/** stored name -> bytes of an uploaded file */
	final Map<String, byte[]> uploads = new HashMap<>();
	/** start / exit records the app sends */
	final List<JsonObject> records = new ArrayList<>();
	/** userId -> the art-circle messages for that user ({"portrait":..., "read":bool}) */
	final Map<String, List<JsonObject>> artMess = new HashMap<>();
	/** news items: the seed's, with their viewedNum, commentNum and agreeNum */
	final List<JsonObject> news = new ArrayList<>();
	final Map<String, WorksSet> sets = new LinkedHashMap<>();
	final Map<String, Work> works = new LinkedHashMap<>();
	final Map<String, Shop> shops = new LinkedHashMap<>();
	final Map<String, Goods> goods = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final List<Notice> notices = new ArrayList<>();
	/** kind -> "userId/targetId" marks: "follow" (user follows user), "likeWork", "collectWork", "collectSet", ... */
	private final Map<String, Set<String>> marks = new HashMap<>();
	/** rows of the areas' own tables, by name ("posts", "comments", "addresses", "moneyRecords", ...) */
	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private int lastId = 50000;
	private final SecureRandom random = new SecureRandom();

	/** A new id, unique over the whole store. */
	String newId() {
		return String.valueOf(++lastId);
	}

	/** The rows of one of the areas' own tables. */
	List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	boolean has(String kind, String userId, String targetId) {
		return marks.computeIfAbsent(kind, k -> new LinkedHashSet<>()).contains(userId + "/" + targetId);
	}

	/** Sets (on) or clears a mark; answers whether that changed it. */
	boolean mark(String kind, String userId, String targetId, boolean on) {
		Set<String> m = marks.computeIfAbsent(kind, k -> new LinkedHashSet<>());
		String key = userId + "/" + targetId;
		return on ? m.add(key) : m.remove(key);
	}

	/** Sets a mark that is clear, clears one that is set; answers whether it is now set. */
	boolean toggle(String kind, String userId, String targetId) {
		boolean on = !has(kind, userId, targetId);
		mark(kind, userId, targetId, on);
		return on;
	}

	/** The targets a user marked (e.g. whom a user follows), newest last. */
	List<String> targets(String kind, String userId) {
		List<String> out = new ArrayList<>();
		for (String key : marks.computeIfAbsent(kind, k -> new LinkedHashSet<>())) {
			if (key.startsWith(userId + "/")) {
				out.add(key.substring(userId.length() + 1));
			}
		}
		return out;
	}

	/** The users who marked a target (e.g. the fans of a user), newest last. */
	List<String> markers(String kind, String targetId) {
		List<String> out = new ArrayList<>();
		for (String key : marks.computeIfAbsent(kind, k -> new LinkedHashSet<>())) {
			if (key.endsWith("/" + targetId)) {
				out.add(key.substring(0, key.length() - targetId.length() - 1));
			}
		}
		return out;
	}

	/** A notice to a user about another user's act; none to oneself. */
	Notice notify(String toUserId, String fromUserId, String kind, String targetId, String text) {
		Notice n = new Notice();
		n.id = newId();
		n.toUserId = toUserId;
		n.fromUserId = fromUserId;
		n.kind = kind;
		n.targetId = targetId;
		n.text = text;
		if (toUserId != null && !toUserId.equals(fromUserId)) {
			notices.add(n);
		}
		return n;
	}

	User userById(String userId) {
		return users.get(userId);
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	User addUser(String phone, String password, String nickName) {
		User u = new User();
		u.userId = String.valueOf(10001 + users.size());
		u.phone = phone;
		u.password = password;
		u.nickName = nickName;
		users.put(u.userId, u);
		return u;
	}

	/** Sends an SMS code: there is no SMS gateway here, so it goes to the console. */
	String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[SMS] code for " + phone + ": " + code);
		return code;
	}

	/** True when the code is the last one sent to the phone; a used code is spent. */
	boolean checkCode(String phone, String code) {
		if (code == null || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	/** Keeps an uploaded file and gives its address under the server's own address. */
	String saveUpload(Request r, Request.Upload f) {
		int dot = f.fileName.lastIndexOf('.');
		String name = (uploads.size() + 1) + "_" + System.currentTimeMillis() + (dot < 0 ? "" : f.fileName.substring(dot).toLowerCase());
		uploads.put(name, f.bytes);
		return r.base + StubServer.UPLOAD + name;
	}
}
