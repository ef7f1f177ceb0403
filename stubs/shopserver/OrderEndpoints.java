// Part of the shop server replacement (see ShopServer): the store's orders and grabbing customers' orders.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class OrderEndpoints {
	private OrderEndpoints() {
	}

	static void register(ShopServer server) {
		// orderStatus, storeId, currentPage, pageSize → the store's orders in that status, newest first
		server.on("queryOrderInfo4AndroidStoreByOrderStatus", params -> answer(server, ShopServer.page(newestFirst(
				server.rows("orders", o -> ShopServer.text(o, "buyerId").equals(params.get("storeId"))
						&& ShopServer.text(o, "orderStatus").equals(params.get("orderStatus")))), params)));

		// orderinfoId → a store's order or a customer's order, or robflag 10 when there is none
		server.on("queryOrderInfo4AndroidByorderId", params -> {
			JsonObject order = server.find("orders", "orderinfoId", params.get("orderinfoId"));
			if (order == null) {
				order = server.find("customerOrders", "orderinfoId", params.get("orderinfoId"));
			}
			if (order == null) {
				JsonObject none = new JsonObject();
				none.addProperty("robflag", 10);
				return none;
			}
			return orderJson(server, order);
		});

		// orderId, goodsId, num, goodsPrice → a line of an order not shipped yet gets the new quantity
		server.on("updateGoodsNumForOrder", params -> {
			JsonObject order = server.find("orders", "orderinfoId", params.get("orderId"));
			int num = Integer.parseInt(params.get("num"));
			if (order == null || !"1".equals(ShopServer.text(order, "orderStatus")) || num < 1) {
				return ShopServer.result("failds");
			}
			for (JsonElement line : order.getAsJsonArray("lines")) {
				if (ShopServer.text(line.getAsJsonObject(), "goodsId").equals(params.get("goodsId"))) {
					line.getAsJsonObject().addProperty("goodsSumCount", num);
					line.getAsJsonObject().addProperty("goodsUprice", Double.parseDouble(params.get("goodsPrice")));
					return ShopServer.result("success");
				}
			}
			return ShopServer.result("failds");
		});

		// orderinfoId → a shipped order is received: done
		server.on("updataOrderStatus4Store", params -> {
			JsonObject order = server.find("orders", "orderinfoId", params.get("orderinfoId"));
			if (order == null || !"2".equals(ShopServer.text(order, "orderStatus"))) {
				return ShopServer.result("failds");
			}
			order.addProperty("orderStatus", 3);
			order.addProperty("finished_time", now());
			return ShopServer.result("success");
		});

		// storeFlagCode → the open customers' orders in the store's county, but for buyers it blacklisted
		server.on("queryRobFor1OrderForList", params -> {
			JsonObject store = server.find("stores", "storeFlagCode", params.get("storeFlagCode"));
			String storeId = ShopServer.text(store, "storeId");
			return answer(server, newestFirst(server.rows("customerOrders", o -> "1".equals(ShopServer.text(o, "robflag"))
					&& ShopServer.text(o, "countyId").equals(ShopServer.text(store, "countyId"))
					&& server.rows("blacklist", b -> "3".equals(ShopServer.text(b, "pullType"))
							&& storeId.equals(ShopServer.text(b, "pullerId"))
							&& ShopServer.text(o, "buyerId").equals(ShopServer.text(b, "pulleredId"))).isEmpty())));
		});

		// currentPage, pageSize, sellerId, robflag → the customers' orders this store grabbed, in that state
		server.on("queryStoreAllRobOrderForList", params -> answer(server, ShopServer.page(newestFirst(
				server.rows("customerOrders", o -> params.get("sellerId").equals(ShopServer.text(o, "sellerId"))
						&& ShopServer.text(o, "robflag").equals(params.get("robflag")))), params)));

		// orderId, storeId → an open customer's order becomes this store's, to deliver
		server.on("robOrderByStore4Android", params -> {
			JsonObject order = server.find("customerOrders", "orderinfoId", params.get("orderId"));
			if (order == null || !"1".equals(ShopServer.text(order, "robflag"))) {
				return ShopServer.result("isrob");
			}
			order.addProperty("sellerId", Integer.parseInt(params.get("storeId")));
			order.addProperty("robflag", 2);
			return ShopServer.result("success");
		});

		// orderinfoId, postscript → a grabbed order is delivered, with the store's remark
		server.on("storeConfirmDelivergoods", params -> {
			JsonObject order = server.find("customerOrders", "orderinfoId", params.get("orderinfoId"));
			if (order == null || !"2".equals(ShopServer.text(order, "robflag"))) {
				return ShopServer.result("failds");
			}
			order.addProperty("robflag", 3);
			order.addProperty("postscript", params.get("postscript"));
			order.addProperty("finished_time", now());
			return ShopServer.result("success");
		});

		// pullerId, pulleredId, pullType, reason → a blacklist entry, or "isexist" when it is there already
		server.on("pullTheBlackForAndroid", params -> {
			if (!server.rows("blacklist", b -> ShopServer.text(b, "pullerId").equals(params.get("pullerId"))
					&& ShopServer.text(b, "pulleredId").equals(params.get("pulleredId"))
					&& ShopServer.text(b, "pullType").equals(params.get("pullType"))).isEmpty()) {
				return ShopServer.result("isexist");
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("pullerId", Integer.parseInt(params.get("pullerId")));
			entry.addProperty("pulleredId", Integer.parseInt(params.get("pulleredId")));
			entry.addProperty("pullType", Integer.parseInt(params.get("pullType")));
			entry.addProperty("reason", params.get("reason"));
			entry.addProperty("pullTime", now());
			server.table("blacklist").add(entry);
			return ShopServer.result("success");
		});
	}

	/** The orders, newest first. */
	private static List<JsonObject> newestFirst(List<JsonObject> orders) {
		orders.sort(Comparator.comparing((JsonObject o) -> ShopServer.text(o, "add_time"))
				.thenComparing(o -> o.get("orderinfoId").getAsInt()).reversed());
		return orders;
	}

	/** The orders as the app reads them. */
	private static JsonArray answer(ShopServer server, List<JsonObject> orders) {
		JsonArray answer = new JsonArray();
		for (JsonObject order : orders) {
			answer.add(orderJson(server, order));
		}
		return answer;
	}

	/**
	 * An order (of the orders or customerOrders table) as OrderInfoEntity reads it: its fields, the
	 * supplier's name and phone (sellerName), goods_amount (pieces), orderPrice (the lines' sum), and
	 * its goods twice: list as GoodsBasicInfoVo, listAndroid as AndroidOrderAndGoodsInfoVo.
	 */
	static JsonObject orderJson(ShopServer server, JsonObject order) {
		JsonObject json = ShopServer.pick(order, "orderinfoId", "orderSN", "orderStatus", "robflag", "buyerId",
				"sellerId", "address", "add_time", "finished_time", "pay_message", "postscript", "additionalMoney");
		if (order.has("orderStatus")) {
			JsonObject supplier = server.find("suppliers", "supplierId", ShopServer.text(order, "sellerId"));
			json.add("supplierName", supplier.get("supplierName"));
			json.add("sellerName", supplier.get("phone"));
		}
		JsonArray list = new JsonArray();
		JsonArray listAndroid = new JsonArray();
		int amount = 0;
		double price = 0;
		for (JsonElement element : order.getAsJsonArray("lines")) {
			JsonObject line = element.getAsJsonObject();
			JsonObject goods = server.find("goods", "goodsbasicinfoId", ShopServer.text(line, "goodsId"));
			int count = line.get("goodsSumCount").getAsInt();
			double uprice = line.get("goodsUprice").getAsDouble();
			String money = String.format(Locale.ROOT, "%.2f", count * uprice);
			JsonObject vo = ShopServer.pick(goods, "goodsbasicinfoId", "goodInfoName", "goodInfoCode", "goodPic",
					"supplierId", "ucode");
			vo.addProperty("uprice", String.format(Locale.ROOT, "%.2f", uprice));
			vo.addProperty("goodsSumCount", String.valueOf(count));
			vo.addProperty("goodsSumMoney", money);
			vo.addProperty("orderId", ShopServer.text(order, "orderinfoId"));
			list.add(vo);
			JsonObject item = ShopServer.pick(goods, "goodsbasicinfoId", "goodInfoName", "goodPic");
			item.add("orderGoodsId", line.get("orderGoodsId"));
			item.add("orderId", order.get("orderinfoId"));
			item.add("goodsId", line.get("goodsId"));
			item.addProperty("goodsSumCount", count);
			item.addProperty("goodsSumMoney", money);
			item.addProperty("goodsUprice", uprice);
			listAndroid.add(item);
			amount += count;
			price += count * uprice;
		}
		json.addProperty("goods_amount", amount);
		json.addProperty("orderPrice", String.format(Locale.ROOT, "%.2f", price));
		json.add("list", list);
		json.add("listAndroid", listAndroid);
		return json;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
