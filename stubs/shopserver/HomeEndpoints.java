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
