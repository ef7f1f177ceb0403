/*
 * Binds goods rows like its base class, except the cate_joinCart image, which becomes an
 * add-to-cart button; its row position, kept as the view tag, indexes the shared
 * Contains.goodsList.
 */
package com.jallara.ddkg.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallara.ddkg.R;
import com.jallara.ddkg.contains.Contains;
import com.jallara.ddkg.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品列表；行内的 cate_joinCart 把该行的商品（Contains.goodsList 中同一位置）加入购物车
 */
public class GoodsListApater extends HotGoodsListApater {
	/** 购物车角标，可为null */
	private TextView goodsDetalsNum;

	public GoodsListApater(Context context, ArrayList<HashMap<String, Object>> list,
			int layoutID, String[] flag, int[] ItemIDs, TextView goodsDetalsNum) {
		super(context, list, layoutID, flag, ItemIDs);
		this.goodsDetalsNum = goodsDetalsNum;
	}

	@Override
	protected void bindImage(ImageView iv, int position, Object value) {
		if (iv.getId() == R.id.cate_joinCart) {
			iv.setTag(position);
			iv.setOnClickListener(new setJoinCartClickListen());
		} else {
			super.bindImage(iv, position, value);
		}
	}

	// 加入购物车点击事件
	class setJoinCartClickListen implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Contains.goodsList must hold the same goods at the same positions as this adapter's
			// list, or the wrong goods are added or get throws.
			int num = Integer.parseInt(v.getTag().toString());
			Util.setGoodsBasicInfoVoInCat(Contains.goodsList.get(num), 1);
			// The badge is only shown or updated here; a zero total leaves it as it was.
			if (goodsDetalsNum != null && Contains.carVo != null && Contains.carVo.getTatalGoods() != 0) {
				goodsDetalsNum.setVisibility(View.VISIBLE);
				goodsDetalsNum.setText(Contains.carVo.getTatalGoods() + "");
			}
		}
	}
}
