// Part of the shop server replacement (see ShopServer): prizes, exchange rights, supplier offers, referees and barcode trace.
package shopserver;

final class RewardEndpoints {
	private RewardEndpoints() {
	}

	static void register(ShopServer server) {
	}
}
