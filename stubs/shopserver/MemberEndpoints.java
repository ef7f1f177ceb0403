// Part of the shop server replacement (see ShopServer): the member centre (QR code and referrer, blacklist, bills, wallet).
package shopserver;

final class MemberEndpoints {
	private MemberEndpoints() {
	}

	static void register(ShopServer server) {
	}
}
