package stubserver;

/** Art circle and attention endpoints (posts, likes, comments, follows, notifications, search). */
final class ArtCircle {

	private ArtCircle() {
	}

	static void register(StubServer s) {
		Store st = s.store;
	}
}
