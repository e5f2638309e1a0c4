package stubserver;

import static stubserver.StubServer.state;

/**
 * Test-only calls on the server replacement, registered by the tests' run listener (not by the server): credit a
 * user's balance (a test that needs money), and read the last SMS code sent to a phone (the server prints it).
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
		s.route("/test/code", r -> {
			com.google.gson.JsonObject o = state("success");
			o.addProperty("code", s.store.codes.get(r.param("phone")));
			return o;
		});
	}
}
