// Part of the shop server replacement (see ShopServer): categories, search, goods lists, goods details and special offers.
package shopserver;

final class GoodsEndpoints {
	private GoodsEndpoints() {
	}

	static void register(ShopServer server) {
	}
}
