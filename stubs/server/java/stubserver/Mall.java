package stubserver;

/** Mall home endpoints (banners, categories, shops, cart, listings, returns). */
final class Mall {

	private Mall() {
	}

	static void register(StubServer s) {
		Store st = s.store;
	}
}
