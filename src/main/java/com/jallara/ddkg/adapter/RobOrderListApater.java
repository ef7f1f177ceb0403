/*
 * Passes everything to HotGoodsListApater unchanged, so these rows load images and set texts
 * exactly as that base adapter does.
 */
package com.jallara.ddkg.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 抢单列表和抢单商品列表
 */
public class RobOrderListApater extends HotGoodsListApater {

	public RobOrderListApater(Context context, ArrayList<HashMap<String, Object>> list,
			int layoutID, String[] flag, int[] ItemIDs) {
		super(context, list, layoutID, flag, ItemIDs);
	}
}
