package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The in-memory store of the server replacement (users, sessions, SMS codes, uploads, ...). */
final class Store {

	static final class User {
		String userId, phone, password, nickName;
		String gender, realname, portrait, city, signature, phoneIMEI;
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
	private final SecureRandom random = new SecureRandom();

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
