package stubserver;

/** Discover and home endpoints (published sets, artists, news by plate, comments, tags, visit records, unlock payment). */
final class Discover {

	private Discover() {
	}

	static void register(StubServer s) {
		Store st = s.store;
	}
}
