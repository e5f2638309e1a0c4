package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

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
			data.addProperty("nickName", u.nickName);
			data.addProperty("signature", u.signature);
			data.addProperty("portrait", url(r, u.portrait));
			data.addProperty("realname", u.realname);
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

		s.userRoute("/tyjserver/mess/queryArtMess", r -> {
			List<JsonObject> mess = st.artMess.get(r.user().userId);
			int unread = 0;
			String portrait = null;
			if (mess != null) {
				for (JsonObject m : mess) {
					if (!m.get("read").getAsBoolean()) {
						unread++;
						portrait = url(r, m.get("portrait").getAsString());
					}
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("portrait", portrait);
			data.addProperty("unReadNum", String.valueOf(unread));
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
