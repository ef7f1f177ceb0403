// Part of the shop server replacement (see ShopServer): store accounts.
package shopserver;

import com.google.gson.JsonObject;

final class AccountEndpoints {
	private AccountEndpoints() {
	}

	static void register(ShopServer server) {
		// memberName, password → the member's store, "isexist" (unknown or wrong password),
		// "loginNull" (a member with no store)
		server.on("storeLoginInterface", params -> {
			JsonObject member = server.find("members", "memberName", params.get("memberName"));
			if (member == null || !ShopServer.text(member, "password").equals(params.get("password"))) {
				return ShopServer.result("isexist");
			}
			JsonObject store = server.find("stores", "memberId", ShopServer.text(member, "memberId"));
			if (store == null) {
				return ShopServer.result("loginNull");
			}
			JsonObject answer = ShopServer.pick(store, "storeId", "storeName", "province", "city", "county",
					"countyId", "substationId", "storeFlagCode", "phoneTel");
			answer.addProperty("success", "success");
			return answer;
		});
	}
}
