// Part of the shop server replacement (see ShopServer): the home page (ads, categories, hot goods,
// special offers, promotion message, version check).
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeEndpoints {
	private HomeEndpoints() {
	}

	static void register(ShopServer server) {
		// countyId (left out when unknown) → the banner's ads of that county
		server.on("mobileAdvertising", params -> server.rows("ads",
				ad -> !params.containsKey("countyId") || params.get("countyId").equals(ShopServer.text(ad, "countyId"))));
		// → the first-level categories
		server.on("queryOneCategory", params -> {
			List<JsonObject> categories = new ArrayList<JsonObject>();
			for (JsonObject category : server.rows("categories", c -> "0".equals(ShopServer.text(c, "parentId")))) {
				categories.add(ShopServer.pick(category, "goodsCategoryId", "goodsCategoryName", "goodsCategoryIco"));
			}
			return categories;
		});
		// countyId, currentPage, pageSize, storeId, isDisplayFlag → one page of the goods on sale in
		// the county, newest first
		server.on("queryGoodsForAndroidIndexForStore", params -> {
			List<JsonObject> goods = server.rows("goods", g -> onSale(server, g, params.get("countyId")));
			goods.sort((a, b) -> ShopServer.text(b, "ctime").compareTo(ShopServer.text(a, "ctime")));
			return ShopServer.page(goods, params);
		});
		// substationId → the substation's latest promotion message, {} when it has none
		server.on("queryAdMessgInfo", params -> {
			JsonObject latest = new JsonObject();
			for (JsonObject message : server.rows("adMessages", m -> ShopServer.text(m, "substationId").equals(params.get("substationId")))) {
				if (!latest.has("messAddTime") || ShopServer.text(message, "messAddTime").compareTo(ShopServer.text(latest, "messAddTime")) > 0) {
					latest = message;
				}
			}
			return latest;
		});
		// flag (which app), code (its versionCode) → "success" with the newest version's details and
		// force flag when one is newer than the code, else "isexist"
		server.on("isMobileVersionUpdate", params -> {
			JsonObject newest = null;
			for (JsonObject version : server.rows("versions", v -> ShopServer.text(v, "flag").equals(params.get("flag"))
					&& v.get("versionCode").getAsInt() > Integer.parseInt(params.get("code")))) {
				if (newest == null || version.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
					newest = version;
				}
			}
			if (newest == null) {
				return ShopServer.result("isexist");
			}
			JsonObject answer = ShopServer.result("success");
			answer.add("androidStoreDetails", newest.get("androidStoreDetails"));
			answer.add("androidStoreForce", newest.get("androidStoreForce"));
			return answer;
		});
		// countyId, currentPage, pageSize, storeId, categoryId (a first-level category, 0 for all)
		// → the special offers on sale in the county
		server.on("queryPreferentialAndGoods4Store", params -> {
			String categoryId = params.getOrDefault("categoryId", "0");
			List<JsonObject> offers = new ArrayList<JsonObject>();
			for (JsonElement element : server.table("specials")) {
				JsonObject special = element.getAsJsonObject();
				JsonObject goods = server.find("goods", "goodsbasicinfoId", ShopServer.text(special, "goodsId"));
				if (onSale(server, goods, params.get("countyId"))
						&& ("0".equals(categoryId) || categoryId.equals(firstLevel(server, ShopServer.text(goods, "categoryId"))))) {
					JsonObject offer = special.deepCopy();
					offer.add("goodInfoName", goods.get("goodInfoName"));
					offer.add("goodPic", goods.get("goodPic"));
					offer.add("oldPrice", goods.get("uprice"));
					offer.add("ucode", goods.get("ucode"));
					offer.add("goodInfoCode", goods.get("goodInfoCode"));
					offers.add(offer);
				}
			}
			return ShopServer.page(offers, params);
		});
	}

	/** Whether the goods' supplier serves the county. */
	static boolean onSale(ShopServer server, JsonObject goods, String countyId) {
		JsonObject supplier = server.find("suppliers", "supplierId", ShopServer.text(goods, "supplierId"));
		for (JsonElement county : supplier.getAsJsonArray("countyIds")) {
			if (county.getAsString().equals(countyId)) {
				return true;
			}
		}
		return false;
	}

	/** The first-level category a category belongs to. */
	static String firstLevel(ShopServer server, String categoryId) {
		JsonObject category = server.find("categories", "goodsCategoryId", categoryId);
		while (!"0".equals(ShopServer.text(category, "parentId"))) {
			category = server.find("categories", "goodsCategoryId", ShopServer.text(category, "parentId"));
		}
		return ShopServer.text(category, "goodsCategoryId");
	}
}
