/*
 * Adds nothing to HotGoodsListApater; rows bind through the inherited flag-to-view-id pairing, so
 * any binding change belongs there.
 */
package com.jallara.ddkg.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 三级分类和订单商品列表
 */
public class CateGoryThreeApater extends HotGoodsListApater {

	public CateGoryThreeApater(Context context, ArrayList<HashMap<String, Object>> list,
			int layoutID, String[] flag, int[] ItemIDs) {
		super(context, list, layoutID, flag, ItemIDs);
	}
}
