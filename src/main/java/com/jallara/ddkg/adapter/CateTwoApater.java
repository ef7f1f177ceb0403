/*
 * Only passes its arguments to HotGoodsListApater, whose getView binds each row map; this type
 * changes no behaviour.
 */
package com.jallara.ddkg.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 二级分类列表
 */
public class CateTwoApater extends HotGoodsListApater {

	public CateTwoApater(Context context, ArrayList<HashMap<String, Object>> list,
			int layoutID, String[] flag, int[] ItemIDs) {
		super(context, list, layoutID, flag, ItemIDs);
	}
}
