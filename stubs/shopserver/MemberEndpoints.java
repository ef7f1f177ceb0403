// Part of the shop server replacement (see ShopServer): the member centre (QR code and referrer, blacklist, bills, wallet).
package shopserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class MemberEndpoints {
	private MemberEndpoints() {
	}

	static void register(ShopServer server) {
		// storeId → "success" with the store's QR code image path
		server.on("queryQrcode", params -> {
			JsonObject store = server.find("stores", "storeId", params.get("storeId"));
			if (store == null) {
				return ShopServer.result("failds");
			}
			JsonObject answer = ShopServer.result("success");
			answer.add("qrcode", store.get("qrcode"));
			return answer;
		});
		// storeId → the name of the store's referrer in success, "isexist" when it has none
		server.on("queryMyRecommended", params -> {
			JsonObject bond = server.find("recommends", "beRecommendedId", params.get("storeId"));
			if (bond == null) {
				return ShopServer.result("isexist");
			}
			return ShopServer.result(ShopServer.text(server.find("stores", "storeId", ShopServer.text(bond, "recommendedId")), "storeName"));
		});
		// recommended ("<referrer's storeFlagCode>-<its name>", as its QR code reads), beRecommendedId →
		// "success", "error" when the store has a referrer already, "failds" for an unknown code
		server.on("bindingRecommended4Store", params -> {
			String recommended = params.getOrDefault("recommended", "");
			JsonObject referrer = server.find("stores", "storeFlagCode", recommended.split("-", 2)[0]);
			if (server.find("recommends", "beRecommendedId", params.get("beRecommendedId")) != null) {
				return ShopServer.result("error");
			}
			if (referrer == null) {
				return ShopServer.result("failds");
			}
			JsonObject bond = new JsonObject();
			bond.add("recommendedId", referrer.get("storeId"));
			bond.addProperty("beRecommendedId", Integer.parseInt(params.get("beRecommendedId")));
			bond.addProperty("bindingRecommendedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			server.table("recommends").add(bond);
			return ShopServer.result("success");
		});
		// pullerId, pullType → the entries this puller wrote, with the blacklisted member's name
		server.on("queryPullTheBlack4Android", params -> {
			List<JsonObject> entries = blacklist(server, params);
			for (int i = 0; i < entries.size(); i++) {
				JsonObject entry = ShopServer.pick(entries.get(i), "pullerId", "pulleredId", "reason", "pullTime");
				String id = ShopServer.text(entry, "pulleredId");
				JsonObject member = server.find("members", "memberId", id);
				JsonObject order = server.find("customerOrders", "buyerId", id);
				entry.addProperty("pullName", member != null ? ShopServer.text(member, "memberName")
						: order != null ? ShopServer.text(order, "buyerName") : null);
				entries.set(i, entry);
			}
			return entries;
		});
		// pullerId, pulleredId, pullType → the entry is removed, "failds" when there is none
		server.on("removePullTheBlackForAndroid", params -> {
			List<JsonObject> entries = blacklist(server, params);
			entries.removeIf(b -> !ShopServer.text(b, "pulleredId").equals(params.get("pulleredId")));
			if (entries.isEmpty()) {
				return ShopServer.result("failds");
			}
			server.table("blacklist").remove(entries.get(0));
			return ShopServer.result("success");
		});
		// storeId → per month of the store's orders, newest first: month ("2025年3") and sumOrderPrice
		server.on("queryOrderInfo4M", params -> {
			Map<String, Double> months = new TreeMap<String, Double>();
			for (JsonObject order : server.rows("orders", o -> ShopServer.text(o, "buyerId").equals(params.get("storeId")))) {
				double price = Double.parseDouble(ShopServer.text(OrderEndpoints.orderJson(server, order), "orderPrice"));
				months.merge(ShopServer.text(order, "add_time").substring(0, 7), price, Double::sum);
			}
			List<JsonObject> answer = new ArrayList<JsonObject>();
			for (Map.Entry<String, Double> month : months.entrySet()) {
				JsonObject row = new JsonObject();
				row.addProperty("month", month.getKey().substring(0, 4) + "年" + Integer.parseInt(month.getKey().substring(5)));
				row.addProperty("sumOrderPrice", String.format(Locale.ROOT, "%.2f", month.getValue()));
				answer.add(0, row);
			}
			return answer;
		});
		// sellerId, yearsTime → a page with the table of the store's turnover per month of that year:
		// the customers' orders it delivered, by the time they were finished
		server.on("turnoverChart", params -> {
			String year = String.valueOf(Integer.parseInt(params.get("yearsTime")));
			double[] turnover = new double[13];
			for (JsonObject order : server.rows("customerOrders", o -> params.get("sellerId").equals(ShopServer.text(o, "sellerId"))
					&& ShopServer.text(o, "robflag").matches("[34]")
					&& ShopServer.text(o, "finished_time").startsWith(year + "-"))) {
				double price = Double.parseDouble(ShopServer.text(OrderEndpoints.orderJson(server, order), "orderPrice"));
				turnover[Integer.parseInt(ShopServer.text(order, "finished_time").substring(5, 7))] += price;
				turnover[0] += price;
			}
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><h3>" + year
					+ "年营业额</h3><table border=\"1\"><tr><th>月份</th><th>营业额（元）</th></tr>");
			for (int month = 1; month <= 12; month++) {
				page.append(String.format(Locale.ROOT, "<tr><td>%d月</td><td>%.2f</td></tr>", month, turnover[month]));
			}
			page.append(String.format(Locale.ROOT, "<tr><td>合计</td><td>%.2f</td></tr></table></body></html>", turnover[0]));
			return new ShopServer.Html(page.toString());
		});
	}

	/** The blacklist entries of the puller and type the parameters name. */
	private static List<JsonObject> blacklist(ShopServer server, Map<String, String> params) {
		return server.rows("blacklist", b -> ShopServer.text(b, "pullerId").equals(params.get("pullerId"))
				&& ShopServer.text(b, "pullType").equals(params.get("pullType")));
	}
}
