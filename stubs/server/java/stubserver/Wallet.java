package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.StubServer.state;
import static stubserver.StubServer.success;

/**
 * Wallet endpoints (balance, points, sign-in, lottery, top-up, withdrawals, pay passwords, real name).
 * Tables: "moneyRecords" (the bill rows: userId, type as the bill filter names it - "1" points, "2" top-up,
 * "3" refund, "4" withdrawal, "5" spend, "6" income, "7" pending -, amount, time, category, payType, profile, state),
 * "withdrawals", "signDays" (userId, day), "lotteryDraws" (userId, prize, time), "rechargeOrders" (top-ups, paid only
 * by WeChat Pay / Alipay, whose stand-ins never pay), "realNames" (verification records; the user's realname and idCard).
 * Points are User.points; each change is also a "moneyRecords" row of type "1".
 */
final class Wallet {

	/** Withdrawal fee, as the withdraw screen shows it. */
	static final double FEE = 0.012;
	private static final String[] PRIZES = {"谢谢参与", "1添宝", "2添宝", "5添宝", "10添宝"};
	private static final SecureRandom RANDOM = new SecureRandom();

	private Wallet() {
	}

	static void register(StubServer s) {
		Store st = s.store;

		// total and available are the balance (no money is held back here); aliAccount only when one is bound
		s.userRoute("/tyjserver/account/queryAcctInfo", r -> {
			Store.User u = r.user();
			JsonObject data = new JsonObject();
			data.addProperty("total", money(u.balance));
			data.addProperty("available", money(u.balance));
			data.addProperty("tianbao", String.valueOf(u.points));
			if (u.aliAccount != null) {
				data.addProperty("aliAccount", u.aliAccount);
			}
			return success(data);
		});

		// isRealName "3" verified, "0" not yet
		s.userRoute("/tyjserver/account/isBindAli", r -> {
			Store.User u = r.user();
			JsonObject data = new JsonObject();
			data.addProperty("isRealName", u.idCard != null ? "3" : "0");
			data.addProperty("isBind", u.aliAccount != null);
			return success(data);
		});

		// the holder's name must be the user's verified real name once there is one
		s.userRoute("/tyjserver/account/aliBind", r -> {
			Store.User u = r.user();
			String account = r.required("aliAccount"), name = r.required("realName");
			if (account == null || name == null) {
				return state("illegal");
			}
			if (u.realname != null && u.idCard != null && !u.realname.equals(name)) {
				return state("fail");
			}
			u.aliAccount = account;
			u.aliName = name;
			return state("success");
		});

		s.userRoute("/tyjserver/account/unBind", r -> {
			Store.User u = r.user();
			if (u.aliAccount == null) {
				return state("fail");
			}
			u.aliAccount = null;
			u.aliName = null;
			return state("success");
		});

		s.userRoute("/tyjserver/account/existsAcctPwd", r -> state(r.user().walletPayPwd != null ? "success" : "fail"));

		s.userRoute("/tyjserver/account/setAcctPwd", r -> {
			String pwd = r.required("acctPwd");
			if (!sixDigits(pwd)) {
				return state("illegal");
			}
			r.user().walletPayPwd = pwd;
			return state("success");
		});

		s.userRoute("/tyjserver/account/checkAcctPwd", r -> {
			String pwd = r.required("acctPwd");
			if (pwd == null) {
				return state("illegal");
			}
			return state(pwd.equals(r.user().walletPayPwd) ? "success" : "errorPwd");
		});

		// both the wallet's change screen and the mall buyer's (BeforePayPassword) check the old password here: it
		// passes when it is the user's wallet or buyer pay password; each update then checks its own one
		s.userRoute("/tyjserver/account/checkPwdOrIdent", r -> checkPwdOrIdent(r));

		// reqType 0: by the old password; 1: by the ID number and the SMS code sent by forgetAcctPwdSend
		s.userRoute("/tyjserver/account/updateAcctPwd", r -> {
			Store.User u = r.user();
			String pwd = r.required("newAcctPwd");
			if (!sixDigits(pwd)) {
				return state("illegal");
			}
			if ("oldPwd".equals(r.param("checkType"))) {
				if (u.walletPayPwd == null || !u.walletPayPwd.equals(r.param("oldPwd"))) {
					return state("errorPwd");
				}
			} else if ("ident".equals(r.param("checkType"))) {
				if (u.idCard == null || !u.idCard.equalsIgnoreCase(String.valueOf(r.param("ident")))
						|| !st.checkCode(u.phone, r.required("receiveCode"))) {
					return state("fail");
				}
			} else {
				return state("illegal");
			}
			u.walletPayPwd = pwd;
			return state("success");
		});

		s.userRoute("/tyjserver/account/forgetAcctPwdSend", r -> {
			st.sendCode(r.user().phone);
			return state("success");
		});

		// checks the last code sent to the user's phone without spending it (the reset sends it again)
		s.userRoute("/tyjserver/appUser/checkSend", r -> {
			String code = r.required("receiveCode");
			return state(code != null && code.equals(st.codes.get(r.user().phone)) ? "success" : "fail");
		});

		s.userRoute("/tyjserver/account/aliWithdrawReq", r -> {
			Store.User u = r.user();
			double amount;
			try {
				amount = Double.parseDouble(r.required("money"));
			} catch (RuntimeException e) {
				return state("illegal");
			}
			amount = Math.round(amount * 100) / 100.0;
			if (amount <= 0) {
				return state("illegal");
			}
			if (u.aliAccount == null || amount > u.balance + 0.0001) {
				return state("fail");
			}
			u.balance = Math.round((u.balance - amount) * 100) / 100.0;
			long now = System.currentTimeMillis();
			JsonObject w = new JsonObject();
			w.addProperty("id", st.newId());
			w.addProperty("userId", u.userId);
			w.addProperty("accountNum", u.aliAccount);
			w.addProperty("amount", money(amount));
			w.addProperty("commission", money(Math.round(amount * FEE * 100) / 100.0));
			w.addProperty("time", now);
			w.addProperty("expectDate", now + 2L * 24 * 3600 * 1000);
			st.table("withdrawals").add(w);
			record(st, u, "4", "-" + money(amount), "零钱", "支付宝", "提现到 " + u.aliAccount, "1");
			JsonObject data = new JsonObject();
			data.addProperty("id", w.get("id").getAsString());
			return success(data);
		});

		s.userRoute("/tyjserver/account/queryWithdrawAli", r -> {
			for (JsonObject w : st.table("withdrawals")) {
				if (w.get("id").getAsString().equals(r.param("id")) && w.get("userId").getAsString().equals(r.user().userId)) {
					JsonObject data = new JsonObject(), expect = new JsonObject();
					expect.addProperty("time", String.valueOf(w.get("expectDate").getAsLong()));
					data.add("expectDate", expect);
					data.add("accountNum", w.get("accountNum"));
					data.add("amount", w.get("amount"));
					data.add("commission", w.get("commission"));
					return success(data);
				}
			}
			return state("illegal");
		});

		// sign-in: signSum is the run of days in a row (the track shows 5, then starts again), one point a day
		s.userRoute("/tyjserver/wallet/getSignSum", r -> {
			Store.User u = r.user();
			JsonObject data = new JsonObject();
			data.addProperty("signState", signed(st, u, day(0)) ? "Y" : "N");
			data.addProperty("signSum", signSum(st, u));
			data.addProperty("fanpaiState", "N");
			return success(data);
		});

		s.userRoute("/tyjserver/wallet/sign", r -> {
			Store.User u = r.user();
			if (signed(st, u, day(0))) {
				return state("fail");
			}
			JsonObject d = new JsonObject();
			d.addProperty("userId", u.userId);
			d.addProperty("day", day(0));
			st.table("signDays").add(d);
			u.points += 1;
			record(st, u, "1", "+1", "添宝", "添宝", "签到", "1");
			JsonObject data = new JsonObject();
			data.addProperty("signSum", signSum(st, u));
			return success(data);
		});

		// state "true" while the user has never drawn (the first draw is free)
		s.userRoute("/tyjserver/wallet/freeLottery", r -> {
			JsonObject data = new JsonObject();
			data.addProperty("state", draws(st, r.user()) == 0 ? "true" : "false");
			return success(data);
		});

		// the lottery wheel page: the app hands it phone and password (getData) and takes the prize it reports
		s.route("/tyjserver/active/wheel.jsp", r -> WHEEL.getBytes(StandardCharsets.UTF_8));

		// the wheel page's draw: the server draws; a draw after the free one costs a point; "null" without points
		s.route("/tyjserver/active/luckDraw", r -> {
			Store.User u = st.userByPhone(String.valueOf(r.param("phone")));
			if (u == null || !u.password.equals(r.param("password"))) {
				return state("fail");
			}
			boolean free = draws(st, u) == 0;
			if (!free && u.points < 1) {
				return success(new com.google.gson.JsonPrimitive("null"));
			}
			String prize = PRIZES[RANDOM.nextInt(PRIZES.length)];
			int won = prize.endsWith("添宝") ? Integer.parseInt(prize.substring(0, prize.indexOf('添'))) : 0;
			u.points += won - (free ? 0 : 1);
			JsonObject d = new JsonObject();
			d.addProperty("userId", u.userId);
			d.addProperty("prize", prize);
			d.addProperty("time", System.currentTimeMillis());
			st.table("lotteryDraws").add(d);
			if (won - (free ? 0 : 1) != 0) {
				int change = won - (free ? 0 : 1);
				record(st, u, "1", (change > 0 ? "+" : "") + change, "添宝", "添宝", "抽奖", "1");
			}
			return success(new com.google.gson.JsonPrimitive(prize));
		});
		// the mall buyer's pay password (buyerPayPwd), apart from the wallet's
		s.userRoute("/tyjserver/appUser/existsPaymentPassword", r -> state(r.user().buyerPayPwd != null ? "success" : "fail"));

		s.userRoute("/tyjserver/appUser/setPaymentPassword", r -> {
			String pwd = r.required("paymentPassword");
			if (!sixDigits(pwd)) {
				return state("illegal");
			}
			r.user().buyerPayPwd = pwd;
			return state("success");
		});

		s.userRoute("/tyjserver/appUser/forgetPayPwdSend", r -> {
			st.sendCode(r.user().phone);
			return state("success");
		});

		s.userRoute("/tyjserver/appUser/getIdentState", r -> state(r.user().idCard != null ? "success" : "noIdent"));

		// by the old buyer password or the verified ID number, with the SMS code checked before (checkSend)
		s.userRoute("/tyjserver/appUser/updatePayPwd", r -> {
			Store.User u = r.user();
			String pwd = r.required("newPayPwd");
			if (!sixDigits(pwd)) {
				return state("illegal");
			}
			if ("oldPwd".equals(r.param("checkType"))) {
				if (u.buyerPayPwd == null || !u.buyerPayPwd.equals(r.param("oldPwd"))) {
					return state("errorPwd");
				}
			} else if (!"ident".equals(r.param("checkType")) || u.idCard == null
					|| !u.idCard.equalsIgnoreCase(String.valueOf(r.param("ident")))) {
				return state("illegal");
			}
			if (!st.checkCode(u.phone, r.required("receiveCode"))) {
				return state("illegal");
			}
			u.buyerPayPwd = pwd;
			return state("success");
		});

		// real name: the name, an ID number that passes the ID checksum, and the ID pictures (both sides, or one
		// copy); the server's check verifies it at once (isRealName "3")
		s.userRoute("/tyjserver/autn/appRealnameAuthentication", r -> realName(st, r, "myfileup", "myfileback"));
		s.userRoute("/tyjserver/autn/appHardCopyAut", r -> realName(st, r, "myfile"));

		// top-up: the server makes the order; it is paid only when WeChat Pay or Alipay says so, which their
		// stand-ins never do, so the balance does not move
		s.userRoute("/tyjserver/acct/rechargeDispatchCenter", r -> {
			double fee;
			try {
				fee = Double.parseDouble(r.required("totalFee"));
			} catch (RuntimeException e) {
				return state("fail");
			}
			String type = r.param("recType");
			if (fee <= 0 || !("appAli".equals(type) || "appWx".equals(type))) {
				return state("fail");
			}
			JsonObject o = new JsonObject();
			o.addProperty("orderId", "R" + st.newId());
			o.addProperty("userId", r.user().userId);
			o.addProperty("totalPrice", money(fee));
			o.addProperty("recType", type);
			o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			o.addProperty("paid", false);
			st.table("rechargeOrders").add(o);
			JsonObject data = new JsonObject();
			for (String k : new String[] {"totalPrice", "createTime", "orderId"}) {
				data.add(k, o.get(k));
			}
			return success(data);
		});

		// acct/wxPayRequest (the WeChat prepay of a top-up) is answered with the other WeChat Pay calls (Accounts)
		s.userRoute("/tyjserver/acct/wxPaySuccessQuery", r -> rechargeResult(st, r, r.param("orderId")));
		s.userRoute("/tyjserver/acct/appSuccessRequest", r -> rechargeResult(st, r, r.param("outTradeNo")));
	}

	private static JsonObject realName(Store st, Request r, String... fileFields) {
		String name = r.required("realname"), id = r.required("idnumber");
		if (name == null || id == null || !idNumber(id)) {
			return state("illegal");
		}
		JsonObject rec = new JsonObject();
		com.google.gson.JsonArray pictures = new com.google.gson.JsonArray();
		for (String field : fileFields) {
			Request.Upload f = null;
			for (Request.Upload u : r.files) {
				if (u.field.equals(field) && u.bytes.length > 0) {
					f = u;
				}
			}
			if (f == null) {
				return state("illegal");
			}
			pictures.add(st.saveUpload(r, f));
		}
		Store.User u = r.user();
		u.realname = name;
		u.idCard = id.toUpperCase();
		rec.addProperty("userId", u.userId);
		rec.addProperty("realname", name);
		rec.addProperty("idnumber", u.idCard);
		rec.add("pictures", pictures);
		rec.addProperty("state", "3");
		rec.addProperty("time", System.currentTimeMillis());
		st.table("realNames").add(rec);
		return state("success");
	}

	/** An 18-character ID number with its check character (or an old 15-digit one). */
	static boolean idNumber(String id) {
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	private static JsonObject rechargeOrder(Store st, Request r, String orderId) {
		for (JsonObject o : st.table("rechargeOrders")) {
			if (o.get("orderId").getAsString().equals(orderId) && o.get("userId").getAsString().equals(r.user().userId)) {
				return o;
			}
		}
		return null;
	}

	/** A top-up's result: success (phone, amount) once paid, fail while unpaid. */
	private static JsonObject rechargeResult(Store st, Request r, String orderId) {
		JsonObject o = rechargeOrder(st, r, orderId);
		if (o == null || !o.get("paid").getAsBoolean()) {
			return state("fail");
		}
		JsonObject data = new JsonObject();
		data.addProperty("phoneNumber", r.user().phone);
		data.add("totalFee", o.get("totalPrice"));
		return success(data);
	}

	/** The check of an old pay password or of the verified ID number, as the pay-password screens send it. */
	static JsonObject checkPwdOrIdent(Request r) {
		Store.User u = r.user();
		if ("oldPwd".equals(r.param("checkType"))) {
			String old = r.required("oldPwd");
			if (old == null) {
				return state("illegal");
			}
			return state(old.equals(u.walletPayPwd) || old.equals(u.buyerPayPwd) ? "success" : "errorPwd");
		}
		if ("ident".equals(r.param("checkType"))) {
			String ident = r.required("ident");
			if (ident == null) {
				return state("illegal");
			}
			if (u.idCard == null) {
				return state("noIdent");
			}
			return state(u.idCard.equalsIgnoreCase(ident) ? "success" : "errIdent");
		}
		return state("illegal");
	}

	/** A row of the user's bill (the bill list filters by type). */
	static JsonObject record(Store st, Store.User u, String type, String amount, String category, String payType,
			String profile, String state) {
		JsonObject rec = new JsonObject();
		rec.addProperty("id", st.newId());
		rec.addProperty("userId", u.userId);
		rec.addProperty("type", type);
		rec.addProperty("amount", amount);
		rec.addProperty("time", System.currentTimeMillis());
		rec.addProperty("category", category);
		rec.addProperty("payType", payType);
		rec.addProperty("profile", profile);
		rec.addProperty("state", state);
		st.table("moneyRecords").add(rec);
		return rec;
	}

	static String money(double amount) {
		return String.format(java.util.Locale.ROOT, "%.2f", amount);
	}

	static boolean sixDigits(String pwd) {
		return pwd != null && pwd.matches("\\d{6}");
	}

	private static String day(int daysAgo) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
	}

	private static boolean signed(Store st, Store.User u, String day) {
		for (JsonObject d : st.table("signDays")) {
			if (d.get("userId").getAsString().equals(u.userId) && d.get("day").getAsString().equals(day)) {
				return true;
			}
		}
		return false;
	}

	private static int signSum(Store st, Store.User u) {
		int ago = signed(st, u, day(0)) ? 0 : 1, run = 0;
		while (signed(st, u, day(ago + run))) {
			run++;
		}
		return run == 0 ? 0 : (run - 1) % 5 + 1;
	}

	private static int draws(Store st, Store.User u) {
		int n = 0;
		for (JsonObject d : st.table("lotteryDraws")) {
			if (d.get("userId").getAsString().equals(u.userId)) {
				n++;
			}
		}
		return n;
	}

	private static final String WHEEL = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"><title>抽奖</title></head><body>"
			+ "<div id=\"prize\">转动转盘抽添宝</div><button id=\"go\" onclick=\"draw()\">抽奖</button><script>"
			+ "var phone, password;"
			+ "function getData(p, w, first) { phone = p; password = w; }"
			+ "function draw() { var x = new XMLHttpRequest(); x.open('POST', '/tyjserver/active/luckDraw');"
			+ "x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');"
			+ "x.onload = function() { var o = JSON.parse(x.responseText); if (o.state != 'success') return;"
			+ "document.getElementById('prize').textContent = o.data; AndroidWebView.showInfoFromJsStr(o.data); };"
			+ "x.send('phone=' + encodeURIComponent(phone) + '&password=' + encodeURIComponent(password)); }"
			+ "</script></body></html>";
}
