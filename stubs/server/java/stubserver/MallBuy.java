package stubserver;

/** Mall buying and goods management endpoints (search, goods detail, collections, addresses, orders, payment, bills). */
final class MallBuy {

	private MallBuy() {
	}

	static void register(StubServer s) {
		Store st = s.store;
	}
}
