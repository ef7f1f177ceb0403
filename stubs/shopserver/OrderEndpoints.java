// Part of the shop server replacement (see ShopServer): the store's orders and grabbing customers' orders.
package shopserver;

final class OrderEndpoints {
	private OrderEndpoints() {
	}

	static void register(ShopServer server) {
	}
}
