// Part of the shop server replacement (see ShopServer): placing orders and shipping addresses.
package shopserver;

final class PurchaseEndpoints {
	private PurchaseEndpoints() {
	}

	static void register(ShopServer server) {
	}
}
