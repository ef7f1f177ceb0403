/*
 * A bare subclass of HotGoodsListApater; every row is bound by the inherited getView from the
 * given keys and view ids.
 */
package com.jallara.ddkg.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单列表
 */
public class OrderListApater extends HotGoodsListApater {

	public OrderListApater(Context context, ArrayList<HashMap<String, Object>> list,
			int layoutID, String[] flag, int[] ItemIDs) {
		super(context, list, layoutID, flag, ItemIDs);
	}
}
