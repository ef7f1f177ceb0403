// Part of the shop server replacement (see ShopServer): placing orders and shipping addresses.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PurchaseEndpoints {
	private PurchaseEndpoints() {
	}

	private static final String[] ADDRESS_FIELDS = { "province", "city", "county", "detailAddress", "shippName", "phoneNumber" };

	static void register(ShopServer server) {
		// storeId → the store's shipping addresses
		server.on("queryStoreShippAddressforAndroid", params -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject row : server.rows("addresses", r -> ShopServer.text(r, "storeId").equals(params.get("storeId")))) {
				list.add(ShopServer.pick(row, "shippAddressId", "province", "city", "county", "detailAddress", "shippName",
						"phoneNumber", "defaultFlag"));
			}
			return list;
		});
		// storeId, the address fields, flag (1 default, 2 not) → "success", or "fail" for an unknown store
		server.on("addStoreShippAddressforAndroid", params -> {
			if (server.find("stores", "storeId", params.get("storeId")) == null) {
				return ShopServer.result("fail");
			}
			JsonObject row = new JsonObject();
			row.addProperty("shippAddressId", server.nextId("addresses", "shippAddressId"));
			row.addProperty("storeId", Integer.parseInt(params.get("storeId")));
			server.table("addresses").add(row);
			fill(server, row, params);
			return ShopServer.result("success");
		});
		// shippAddressId, storeId, the address fields, flag → "success", or "fail" for another store's or a missing address
		server.on("updateMemberShippAddressforAndroid", params -> {
			JsonObject row = server.find("addresses", "shippAddressId", params.get("shippAddressId"));
			if (row == null || !ShopServer.text(row, "storeId").equals(params.get("storeId"))) {
				return ShopServer.result("fail");
			}
			fill(server, row, params);
			return ShopServer.result("success");
		});
		// shippAddressId → "success", or "fail" when there is no such address
		server.on("deleteStoreShippAddressforAndroid", params -> {
			JsonObject row = server.find("addresses", "shippAddressId", params.get("shippAddressId"));
			return ShopServer.result(row != null && server.table("addresses").remove(row) ? "success" : "fail");
		});
		// pid (none: the provinces) → the regions under it
		server.on("queryRegionBack", params -> {
			String pid = params.containsKey("pid") ? params.get("pid") : "0";
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject row : server.rows("regions", r -> ShopServer.text(r, "pid").equals(pid))) {
				list.add(ShopServer.pick(row, "regionId", "regionName"));
			}
			return list;
		});
		// storeId, goodsList (the cart's lines), detailAddress, shippName, phoneNumber, pay_message → one order per
		// supplier of the checked lines: "success"; "ispulltheback" when one of those suppliers blacklists the store;
		// "fail" for an unknown store or no checked line
		server.on("storeOrderForAndroid", params -> {
			String storeId = params.get("storeId");
			Map<String, JsonArray> bySupplier = new LinkedHashMap<String, JsonArray>();
			for (JsonElement line : JsonParser.parseString(params.get("goodsList")).getAsJsonArray()) {
				JsonObject goods = line.getAsJsonObject();
				if (goods.has("isChecked") && goods.get("isChecked").getAsBoolean()) {
					bySupplier.computeIfAbsent(ShopServer.text(goods, "supplierId"), k -> new JsonArray()).add(goods);
				}
			}
			if (server.find("stores", "storeId", storeId) == null || bySupplier.isEmpty()) {
				return ShopServer.result("fail");
			}
			for (String supplierId : bySupplier.keySet()) {
				if (!server.rows("blacklist", r -> ShopServer.text(r, "pullType").equals("2")
						&& ShopServer.text(r, "pullerId").equals(supplierId) && ShopServer.text(r, "pulleredId").equals(storeId)).isEmpty()) {
					return ShopServer.result("ispulltheback");
				}
			}
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String address = params.get("detailAddress") + " (" + params.get("shippName") + " 收) " + params.get("phoneNumber");
			int lineId = 0;
			for (JsonElement order : server.table("orders")) {
				for (JsonElement line : order.getAsJsonObject().getAsJsonArray("lines")) {
					lineId = Math.max(lineId, line.getAsJsonObject().get("orderGoodsId").getAsInt());
				}
			}
			for (Map.Entry<String, JsonArray> entry : bySupplier.entrySet()) {
				JsonObject order = new JsonObject();
				int id = server.nextId("orders", "orderinfoId");
				order.addProperty("orderinfoId", id);
				order.addProperty("orderSN", now.replaceAll("\\D", "") + String.format("%04d", id));
				order.addProperty("buyerId", Integer.parseInt(storeId));
				order.addProperty("sellerId", Integer.parseInt(entry.getKey()));
				order.addProperty("orderStatus", 1);
				order.addProperty("address", address);
				order.addProperty("add_time", now);
				order.add("finished_time", null);
				order.addProperty("pay_message", params.get("pay_message"));
				order.add("postscript", null);
				order.add("additionalMoney", null);
				JsonArray lines = new JsonArray();
				for (JsonElement element : entry.getValue()) {
					JsonObject goods = element.getAsJsonObject();
					JsonObject line = new JsonObject();
					line.addProperty("orderGoodsId", ++lineId);
					line.addProperty("goodsId", goods.get("goodsbasicinfoId").getAsInt());
					line.addProperty("goodsSumCount", Integer.parseInt(ShopServer.text(goods, "goodsSumCount")));
					line.addProperty("goodsUprice", new BigDecimal(ShopServer.text(goods, goods.has("eachCount") ? "prefertialPrice" : "uprice")));
					lines.add(line);
				}
				order.add("lines", lines);
				server.table("orders").add(order);
			}
			return ShopServer.result("success");
		});
	}

	/** The address fields and the default flag from the request; a new default clears the store's old one. */
	private static void fill(ShopServer server, JsonObject row, Map<String, String> params) {
		for (String field : ADDRESS_FIELDS) {
			row.addProperty(field, params.get(field));
		}
		boolean isDefault = "1".equals(params.get("flag"));
		if (isDefault) {
			for (JsonObject other : server.rows("addresses", r -> ShopServer.text(r, "storeId").equals(ShopServer.text(row, "storeId")))) {
				other.addProperty("defaultFlag", 2);
			}
		}
		row.addProperty("defaultFlag", isDefault ? 1 : 2);
	}
}
