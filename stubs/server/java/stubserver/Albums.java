package stubserver;

/** Art albums and photo albums endpoints (albums, templates, music, photo albums). */
final class Albums {

	private Albums() {
	}

	static void register(StubServer s) {
		Store st = s.store;
	}
}
