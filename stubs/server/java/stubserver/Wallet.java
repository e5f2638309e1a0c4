package stubserver;

/** Wallet endpoints (balance, points, sign-in, lottery, top-up, withdrawals, pay passwords, real name). */
final class Wallet {

	private Wallet() {
	}

	static void register(StubServer s) {
		Store st = s.store;
	}
}
