// Part of the shop server replacement (see ShopServer): store accounts.
package shopserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class AccountEndpoints {
	private static final SecureRandom RANDOM = new SecureRandom();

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

		// memberName → "success" when a member has that phone, "failds" when none has
		server.on("doMemberTheOnly", params -> ShopServer.result(
				server.find("members", "memberName", params.get("memberName")) == null ? "failds" : "success"));

		// memberName (flag=updatePassword when recovering) → a new six-digit code for that phone, kept
		// in the randCodes table, in randCode
		server.on("returnRandCode", params -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			JsonObject row = server.find("randCodes", "memberName", params.get("memberName"));
			if (row == null) {
				row = new JsonObject();
				row.addProperty("memberName", params.get("memberName"));
				server.table("randCodes").add(row);
			}
			row.addProperty("randCode", code);
			JsonObject answer = ShopServer.result("success");
			answer.addProperty("randCode", code);
			return answer;
		});

		// memberName, password, phone_mob, referralName (optional) → the new member's memberId, or
		// "error" when that name is taken
		server.on("doRegest", params -> {
			if (server.find("members", "memberName", params.get("memberName")) != null) {
				return ShopServer.result("error");
			}
			JsonObject member = new JsonObject();
			member.addProperty("memberId", server.nextId("members", "memberId"));
			member.addProperty("memberName", params.get("memberName"));
			member.addProperty("password", params.get("password"));
			member.addProperty("referralName", params.get("referralName"));
			server.table("members").add(member);
			JsonObject answer = ShopServer.result("success");
			answer.addProperty("memberId", ShopServer.text(member, "memberId"));
			return answer;
		});

		// stoewFlagCode, memberId → binds the store with that flag code to the member: "isexist" for an
		// unknown code, "isStore" when the store already has a member
		server.on("bindingStore", params -> {
			JsonObject store = server.find("stores", "storeFlagCode", params.get("stoewFlagCode"));
			if (store == null) {
				return ShopServer.result("isexist");
			}
			if (ShopServer.text(store, "memberId") != null) {
				return ShopServer.result("isStore");
			}
			store.addProperty("memberId", Integer.parseInt(params.get("memberId")));
			return ShopServer.result("success");
		});

		// memberName, newPassWord → "success" with the password set, "faild" for an unknown member
		server.on("updatePassWord", params -> {
			JsonObject member = server.find("members", "memberName", params.get("memberName"));
			if (member == null) {
				return ShopServer.result("faild");
			}
			member.addProperty("password", params.get("newPassWord"));
			return ShopServer.result("success");
		});
	}
}
