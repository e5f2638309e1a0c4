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
		s.route("/test/code", r -> {
			com.google.gson.JsonObject o = state("success");
			o.addProperty("code", s.store.codes.get(r.param("phone")));
			return o;
		});
	}
}
