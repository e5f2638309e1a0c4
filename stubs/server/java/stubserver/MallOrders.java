package stubserver;

/** Mall seller and order endpoints (order tabs, shipping, returns, statistics, store, bills, deposit). */
final class MallOrders {

	private MallOrders() {
	}

	static void register(StubServer s) {
		Store st = s.store;
	}
}
