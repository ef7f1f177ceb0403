// Part of the shop server replacement (see ShopServer): prizes, exchange rights, supplier offers, referees and barcode trace.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class RewardEndpoints {
	private RewardEndpoints() {
	}

	static void register(ShopServer server) {
		// storeId, flag (3 not handed out, 4 handed out), currentPage, pageSize → the prizes members won
		// at the store, newest first
		server.on("storeQueryShakeInfo", params -> {
			String time = "3".equals(params.get("flag")) ? "winningTime" : "awardingTime";
			List<JsonObject> prizes = server.rows("prizes", p -> ShopServer.text(p, "storeId").equals(params.get("storeId"))
					&& ShopServer.text(p, "flag").equals(params.get("flag")));
			prizes.sort((a, b) -> ShopServer.text(b, time).compareTo(ShopServer.text(a, time)));
			List<JsonObject> answer = new ArrayList<JsonObject>();
			for (JsonObject prize : ShopServer.page(prizes, params)) {
				JsonObject right = server.find("supplierShakeGoods", "supplierShakeGoodsId", ShopServer.text(prize, "supplierShakeGoodsId"));
				JsonObject goods = server.find("goods", "goodsbasicinfoId", ShopServer.text(right, "goodsId"));
				JsonObject row = ShopServer.pick(prize, "shakeMemberInfoId", "winningTime", "awardingTime");
				row.add("supplierName", server.find("suppliers", "supplierId", ShopServer.text(right, "supplierId")).get("supplierName"));
				row.add("memberName", server.find("members", "memberId", ShopServer.text(prize, "memberId")).get("memberName"));
				row.add("goodsName", goods.get("goodInfoName"));
				row.add("goodsPic", goods.get("goodPic"));
				answer.add(row);
			}
			return answer;
		});
		// shakeMemberInfoId, storeId → the prize is handed out out of the store's remaining quantity:
		// "success", "isexist" when already handed out, "updateError" when none is left
		server.on("storeSure", params -> {
			JsonObject prize = server.find("prizes", "shakeMemberInfoId", params.get("shakeMemberInfoId"));
			if (prize == null || !ShopServer.text(prize, "storeId").equals(params.get("storeId"))) {
				return ShopServer.result("failds");
			}
			if ("4".equals(ShopServer.text(prize, "flag"))) {
				return ShopServer.result("isexist");
			}
			JsonObject right = server.find("supplierShakeGoods", "supplierShakeGoodsId", ShopServer.text(prize, "supplierShakeGoodsId"));
			int left = right.get("storeSurplusGoodsSum").getAsInt();
			if (left <= 0) {
				return ShopServer.result("updateError");
			}
			right.addProperty("storeSurplusGoodsSum", left - 1);
			prize.addProperty("flag", 4);
			prize.addProperty("awardingTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return ShopServer.result("success");
		});
		// storeId, flag (1 offers not yet answered, 2 accepted rights), currentPage and pageSize when
		// paged → suppliers' goods offered to the store, with total and remaining quantity
		server.on("storeQueryMyNews", params -> {
			List<JsonObject> answer = new ArrayList<JsonObject>();
			for (JsonObject right : server.rows("supplierShakeGoods", r -> ShopServer.text(r, "storeId").equals(params.get("storeId"))
					&& ShopServer.text(r, "flag").equals(params.get("flag")))) {
				JsonObject goods = server.find("goods", "goodsbasicinfoId", ShopServer.text(right, "goodsId"));
				JsonObject row = ShopServer.pick(right, "supplierShakeGoodsId", "goodsSum", "storeSurplusGoodsSum", "storeAddTime");
				row.add("supplierName", server.find("suppliers", "supplierId", ShopServer.text(right, "supplierId")).get("supplierName"));
				row.add("goodsName", goods.get("goodInfoName"));
				row.add("goodPic", goods.get("goodPic"));
				answer.add(row);
			}
			return params.containsKey("pageSize") ? ShopServer.page(answer, params) : answer;
		});
		// storeId, supplierShakeGoodsId, flag (1 accept, 2 refuse) → an open offer becomes a right
		// (flag 2) or is refused (flag 3)
		server.on("storeQueryMyNewsFlag", params -> {
			JsonObject offer = server.find("supplierShakeGoods", "supplierShakeGoodsId", params.get("supplierShakeGoodsId"));
			if (offer == null || !ShopServer.text(offer, "storeId").equals(params.get("storeId"))
					|| !"1".equals(ShopServer.text(offer, "flag")) || !params.get("flag").matches("[12]")) {
				return ShopServer.result("failds");
			}
			offer.addProperty("flag", "1".equals(params.get("flag")) ? 2 : 3);
			return ShopServer.result("success");
		});
		// storeId, pullType → the stores that bound this store as their referrer
		server.on("queryRecommended", params -> {
			List<JsonObject> referees = new ArrayList<JsonObject>();
			for (JsonObject bond : server.rows("recommends", r -> ShopServer.text(r, "recommendedId").equals(params.get("storeId")))) {
				JsonObject store = server.find("stores", "storeId", ShopServer.text(bond, "beRecommendedId"));
				JsonObject referee = new JsonObject();
				referee.add("recommendedMemberId", store.get("storeId"));
				referee.add("recommendedMemberName", store.get("storeName"));
				referee.add("bindingRecommendedTime", bond.get("bindingRecommendedTime"));
				referee.add("recommendedQrcode", store.get("qrcode"));
				referees.add(referee);
			}
			return referees;
		});
		// countyId, goodInfoCode → the goods with that code, its supplier when it serves the county and
		// the supplier's sub-suppliers there; {} for an unknown code
		server.on("SuoYuan", params -> trace(server, params));
	}

	private static JsonObject trace(ShopServer server, Map<String, String> params) {
		JsonObject answer = new JsonObject();
		JsonObject goods = server.find("goods", "goodInfoCode", params.get("goodInfoCode"));
		if (goods == null) {
			return answer;
		}
		String supplierId = ShopServer.text(goods, "supplierId");
		answer.add("goodsName", goods.get("goodInfoName"));
		if (HomeEndpoints.onSale(server, goods, params.get("countyId"))) {
			answer.add("supplierName", server.find("suppliers", "supplierId", supplierId).get("supplierName"));
		}
		JsonArray subSuppliers = new JsonArray();
		for (JsonObject sub : server.rows("subSuppliers", s -> ShopServer.text(s, "supplierId").equals(supplierId)
				&& ShopServer.text(s, "countyId").equals(params.get("countyId")))) {
			subSuppliers.add(ShopServer.pick(sub, "subSupplierName"));
		}
		answer.add("subSupplierVo", subSuppliers);
		return answer;
	}
}
