package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/** Account endpoints: start banners, update check, register, login, SMS codes, passwords, user info. */
final class Accounts {

	private Accounts() {
	}

	static void register(StubServer s) {
		Store st = s.store;

		s.route("/tyjserver/adve/banner", r -> {
			JsonArray banners = new JsonArray();
			JsonArray seeded = new JsonArray();
			// the splash (class 3) shows a work an operator promotes (class 5) first, when there is one
			for (String bannerClass : "3".equals(r.param("bannerClass")) ? new String[] {"5", "3"} : new String[] {String.valueOf(r.param("bannerClass"))}) {
				if (s.seed.getAsJsonObject("banners").has(bannerClass)) {
					seeded.addAll(s.seed.getAsJsonObject("banners").getAsJsonArray(bannerClass));
				}
			}
			{
				for (JsonElement e : seeded) {
					JsonObject b = e.getAsJsonObject().deepCopy();
					b.addProperty("imageUrl", url(r, b.get("imageUrl").getAsString()));
					banners.add(b);
				}
			}
			JsonObject data = new JsonObject();
			data.add("banners", banners);
			return success(data);
		});

		s.route("/tyjserver/appUpdate/checkAppUpdate", r -> {
			JsonObject data = s.seed.getAsJsonObject("appUpdate").deepCopy();
			data.addProperty("url", url(r, data.get("url").getAsString()));
			return success(data);
		});

		s.route("/tyjserver/appUser/checkPhoneReg", r -> {
			String phone = r.required("phone");
			if (phone == null) {
				return state("illegal");
			}
			return state(st.userByPhone(phone) != null ? "hasUser" : "noUser");
		});

		// register: the code is sent back too, since the registration screen compares it itself
		s.route("/tyjserver/appUser/sendVerify", r -> {
			String phone = r.required("phone");
			if (phone == null) {
				return state("fail");
			}
			if (st.userByPhone(phone) != null) {
				return state("hasUser");
			}
			JsonObject data = new JsonObject();
			data.addProperty("code", st.sendCode(phone));
			return success(data);
		});

		s.route("/tyjserver/appUser/saveUser", r -> {
			String phone = r.required("phone"), password = r.required("password"), nickName = r.required("nickName");
			if (phone == null || password == null || nickName == null || r.required("code") == null) {
				return state("illegal");
			}
			if (st.userByPhone(phone) != null) {
				return state("hasUser");
			}
			if (!st.checkCode(phone, r.required("code"))) {
				return state("fail");
			}
			Store.User u = st.addUser(phone, password, nickName);
			r.login(u);
			JsonObject data = new JsonObject();
			data.addProperty("userId", u.userId);
			return success(data);
		});

		// password login; a known device check: once a device is recorded, another one must confirm by SMS
		// (changePhoneIMEI)
		s.route("/tyjserver/appUser/login", r -> {
			String phone = r.required("phone"), password = r.param("password"), imei = r.required("phoneIMEI");
			if (phone == null || password == null) {
				return state("illegal");
			}
			Store.User u = st.userByPhone(phone);
			if (u == null) {
				return state("noUser");
			}
			if (!u.password.equals(password)) {
				return state("fail");
			}
			if (imei != null && u.phoneIMEI != null && !u.phoneIMEI.equals(imei)) {
				return state("newDevice");
			}
			if (imei != null) {
				u.phoneIMEI = imei;
			}
			r.login(u);
			return success(userData(r, u));
		});

		s.route("/tyjserver/appUser/reLogin", r -> {
			Store.User u = st.userByPhone(String.valueOf(r.param("phone")));
			if (u == null || !u.password.equals(r.param("password"))) {
				return state("fail");
			}
			r.login(u);
			return state("success");
		});

		s.route("/tyjserver/appUser/doExitApp", r -> {
			r.logout();
			return state("success");
		});

		s.route("/tyjserver/appUser/sendVerifyFindPwd", r -> sendToUser(st, r));

		s.route("/tyjserver/appUser/ModifyByPhone", r -> {
			String phone = r.required("phone"), newPassword = r.required("newPassword");
			Store.User u = phone == null ? null : st.userByPhone(phone);
			if (u == null || newPassword == null) {
				return state("fail");
			}
			if (!st.checkCode(phone, r.required("receiveCode"))) {
				return state("errorCode");
			}
			u.password = newPassword;
			r.login(u);
			JsonObject data = new JsonObject();
			data.addProperty("userId", u.userId);
			return success(data);
		});

		s.route("/tyjserver/odn/SendVerify", r -> sendToUser(st, r));

		s.route("/tyjserver/odn/Msglogin", r -> {
			String phone = r.required("phone");
			if (phone == null || r.required("code") == null) {
				return state("fail");
			}
			Store.User u = st.userByPhone(phone);
			if (u == null) {
				return state("noUser");
			}
			if (!st.checkCode(phone, r.required("code"))) {
				return state("errorCode");
			}
			r.login(u);
			JsonObject data = userData(r, u);
			data.addProperty("currentuserid", u.userId);
			data.addProperty("pwd", u.password);
			return success(data);
		});

		s.route("/tyjserver/appUser/sendVerifyIMEI", r -> sendToUser(st, r));

		s.route("/tyjserver/appUser/changePhoneIMEI", r -> {
			String phone = r.required("phone");
			Store.User u = phone == null ? null : st.userByPhone(phone);
			if (u == null) {
				return state("fail");
			}
			if (!st.checkCode(phone, r.required("receiveCode"))) {
				return state("errorCode");
			}
			u.phoneIMEI = r.required("phoneIMEI");
			r.login(u);
			return success(userData(r, u));
		});

		s.userRoute("/tyjserver/appUser/getSomeMes", r -> {
			Store.User u = r.user();
			JsonObject data = new JsonObject();
			data.addProperty("userId", u.userId);
			data.addProperty("nickName", u.nickName);
			data.addProperty("signature", u.signature);
			data.addProperty("portrait", url(r, u.portrait));
			data.addProperty("realname", u.realname);
			data.addProperty("gender", u.gender);
			data.addProperty("city", u.city);
			return success(data);
		});

		s.route("/tyjserver/appUser/record", r -> {
			JsonObject rec = StubServer.GSON.toJsonTree(r.params).getAsJsonObject();
			Store.User u = r.user();
			rec.addProperty("userId", u == null ? null : u.userId);
			rec.addProperty("time", System.currentTimeMillis());
			st.records.add(rec);
			return state("success");
		});

		// the update the checkAppUpdate answer points at: a package that isn't this app (built here, unsigned), so
		// the app's own signature check refuses to install it
		s.route("/appdownload/app.apk", r -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("update.txt"));
				zip.write(("version " + s.seed.getAsJsonObject("appUpdate").get("version").getAsString())
						.getBytes(StandardCharsets.UTF_8));
			}
			return out.toByteArray();
		});

		// an invitation code is the inviter's userId (the invitation link carries it)
		s.userRoute("/tyjserver/active/isBinding", r -> {
			Store.User inviter = st.userById(String.valueOf(r.user().inviterId));
			JsonObject data = new JsonObject();
			data.addProperty("state", inviter != null);
			data.addProperty("nickName", inviter == null ? null : inviter.nickName);
			return success(data);
		});

		s.userRoute("/tyjserver/code/queryUserInfo", r -> {
			Store.User inviter = st.userById(String.valueOf(r.param("Info")));
			if (inviter == null) {
				return state("illegal");
			}
			JsonObject data = new JsonObject();
			data.addProperty("nickName", inviter.nickName);
			// the order confirmation shows the inviter found (BeSureOrderActivity)
			data.addProperty("portrait", url(r, inviter.portrait));
			data.addProperty("signature", inviter.signature);
			data.addProperty("userId", inviter.userId);
			return success(data);
		});

		s.userRoute("/tyjserver/active/bindingInviteRelation", r -> {
			Store.User u = r.user(), inviter = st.userById(String.valueOf(r.param("info")));
			if (inviter == null) {
				return state("illegal");
			}
			if (u.inviterId != null || inviter == u) {
				return state("fail");
			}
			u.inviterId = inviter.userId;
			return state("success");
		});

		// WeChat Pay: a prepay record for the order; WeChat (a stand-in here) never comes back paid
		s.userRoute("/tyjserver/payment/appWxPayReq", r -> {
			String orderId = r.required("orderId");
			return orderId == null ? state("illegal") : success(prepay(st, r.user(), orderId, r.param("orderType"), r.param("nowPay"), "appid"));
		});
		s.route("/tyjserver/acct/wxPayRequest", r -> {
			if (r.user() == null) {
				return state("noSession");
			}
			String orderId = r.required("orderId");
			return orderId == null ? state("fail") : success(prepay(st, r.user(), orderId, null, null, "appId"));
		});

		// the share thumbnail of a picture: its address on this server
		s.route("/tyjserver/shar/sharePic", r -> {
			String imgUrl = r.required("imgUrl");
			if (imgUrl == null) {
				return state("illegal");
			}
			JsonObject data = new JsonObject();
			data.addProperty("newImgUrl", url(r, imgUrl));
			return success(data);
		});
	}

	/** An SMS code to a registered phone (fast login, forgotten password, new device). */
	private static JsonObject sendToUser(Store st, Request r) {
		String phone = r.required("phone");
		if (phone == null) {
			return state("fail");
		}
		if (st.userByPhone(phone) == null) {
			return state("noUser");
		}
		st.sendCode(phone);
		return state("success");
	}

	/** Records an unpaid WeChat prepay for an order and answers what the app hands WeChat (signed as WeChat asks). */
	private static JsonObject prepay(Store st, Store.User u, String orderId, String orderType, String amount, String appIdKey) throws Exception {
		JsonObject p = new JsonObject();
		p.addProperty(appIdKey, "wx-stand-in");
		p.addProperty("partnerid", "stand-in");
		p.addProperty("prepayid", "wx" + st.newId());
		p.addProperty("noncestr", Long.toHexString(System.nanoTime()));
		p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		p.addProperty("package", "Sign=WXPay");
		// The hashed string is each key=value pair in sorted key order, each pair followed by '&',
		// with no merchant key appended. WeChat Pay's own scheme joins the pairs and then appends
		// &key= and the merchant's API key before taking the MD5.
		StringBuilder signed = new StringBuilder();
		for (String k : new TreeSet<>(p.keySet())) {
			signed.append(k).append('=').append(p.get(k).getAsString()).append('&');
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
		p.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
		JsonObject record = p.deepCopy();
		record.addProperty("orderId", orderId);
		record.addProperty("orderType", orderType);
		record.addProperty("amount", amount);
		record.addProperty("userId", u.userId);
		record.addProperty("paid", false);
		st.table("wxPrepays").add(record);
		return p;
	}

	/** What the login screens keep of a user; unset values are null, as the callers expect. */
	private static JsonObject userData(Request r, Store.User u) {
		JsonObject data = new JsonObject();
		data.addProperty("userId", u.userId);
		data.addProperty("nickName", u.nickName);
		data.addProperty("gender", u.gender);
		data.addProperty("realname", u.realname);
		data.addProperty("portrait", url(r, u.portrait));
		data.addProperty("city", u.city);
		return data;
	}
}
