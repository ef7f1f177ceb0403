/*
 * Totals are derived, not stored: each call re-filters the checked lines and walks them again.
 */
package com.jallara.ddkg.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class CarItemVo {

	/**
	 * Every cart line; only the checked lines count towards the order and its totals.
	 */
	private List<GoodsBasicInfoVo> goodsList;//购物车中的商品

	public List<GoodsBasicInfoVo> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<GoodsBasicInfoVo> goodsList) {
		this.goodsList = goodsList;
	}

	/**
	 * 选中的商品
	 */
	public List<GoodsBasicInfoVo> getSubmitGoodsList() {
		// Built anew in cart order on each call; goodsList must be non-null.
		List<GoodsBasicInfoVo> submitList = new ArrayList<GoodsBasicInfoVo>();
		for (GoodsBasicInfoVo goods : goodsList) {
			if (goods.isChecked()) {
				submitList.add(goods);
			}
		}
		return submitList;
	}

	/**
	 * 选中商品的总数量
	 */
	public int getTatalGoods() {
		int total = 0;
		for (GoodsBasicInfoVo goods : getSubmitGoodsList()) {
			// Counts must parse as ints; none checked gives 0, and counts "2" and "3" give 5.
			total += Integer.parseInt(goods.getGoodsSumCount());
		}
		return total;
	}

	/**
	 * 选中商品的总金额
	 */
	public String getTotalMoney() {
		BigDecimal total = BigDecimal.ZERO;
		for (GoodsBasicInfoVo goods : getSubmitGoodsList()) {
			// Exact decimal sum: "1.10" plus "2.5" gives "3.60", and none checked gives "0".
			total = total.add(new BigDecimal(goods.getGoodConMoney()));
		}
		return total.toPlainString();
	}
}
