package stubserver;

/** Work sets and works endpoints (sets, works, works library, comments, likes, collections). */
final class Works {

	private Works() {
	}

	static void register(StubServer s) {
		Store st = s.store;
	}
}
