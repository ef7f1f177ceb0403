// Part of the shop server replacement (see ShopServer): the home page (ads, categories, hot goods, special offers, promotion message, version check).
package shopserver;

final class HomeEndpoints {
	private HomeEndpoints() {
	}

	static void register(ShopServer server) {
	}
}
