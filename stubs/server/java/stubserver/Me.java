package stubserver;

/** Me endpoints (hub, messages, collections, friends, settings, badges, invitations, personal data). */
final class Me {

	private Me() {
	}

	static void register(StubServer s) {
		Store st = s.store;
	}
}
