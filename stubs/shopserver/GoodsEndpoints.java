// Part of the shop server replacement (see ShopServer): categories, search, goods lists, goods details and special offers.
package shopserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class GoodsEndpoints {
	private GoodsEndpoints() {
	}

	static void register(ShopServer server) {
		// goodsCategoryId → its child categories
		server.on("queryCategory4Android", params -> {
			List<JsonObject> children = new ArrayList<JsonObject>();
			for (JsonObject category : server.rows("categories", c -> ShopServer.text(c, "parentId").equals(params.get("goodsCategoryId")))) {
				children.add(ShopServer.pick(category, "goodsCategoryId", "goodsCategoryName", "goodsCategoryIco"));
			}
			return children;
		});
		// goodsCategoryId (third level), countyId, currentPage, pageSize → one page of its goods on sale in the county
		server.on("queryGoodsInfoByCategoryForAndroidForStore",
				params -> goodsPage(server, params, g -> ShopServer.text(g, "categoryId").equals(params.get("goodsCategoryId"))));
		// searchCondition, countyId, currentPage, pageSize → one page of the goods on sale whose name holds the term
		server.on("searchGoodsInterfaceForStore",
				params -> goodsPage(server, params, g -> ShopServer.text(g, "goodInfoName").contains(params.getOrDefault("searchCondition", ""))));
		// goodsbasicinfoId, supplierId, storeId, flag (11 from the special offers) → the goods, with
		// its offer's price and per-store cap when flag is 11 and the goods has an offer
		server.on("queryGoodsDetailsForAndroid", params -> {
			JsonObject goods = server.find("goods", "goodsbasicinfoId", params.get("goodsbasicinfoId"));
			if (goods == null) {
				return new JsonObject();
			}
			JsonObject details = goods.deepCopy();
			JsonObject special = server.find("specials", "goodsId", params.get("goodsbasicinfoId"));
			if ("11".equals(params.get("flag")) && special != null) {
				details.add("prefertialPrice", special.get("preferentialPrice"));
				details.add("eachCount", special.get("eachCount"));
			}
			return details;
		});
	}

	/** The goods on sale in the county that match, each carrying searchCount (all matches), paged. */
	private static List<JsonObject> goodsPage(ShopServer server, Map<String, String> params, Predicate<JsonObject> match) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject goods : server.rows("goods", g -> match.test(g) && HomeEndpoints.onSale(server, g, params.get("countyId")))) {
			found.add(goods.deepCopy());
		}
		for (JsonObject goods : found) {
			goods.addProperty("searchCount", found.size());
		}
		return ShopServer.page(found, params);
	}
}
