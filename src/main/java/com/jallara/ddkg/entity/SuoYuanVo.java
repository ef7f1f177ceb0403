package com.jallara.ddkg.entity;

import java.util.List;

/**
 * 条形码溯源信息
 */
public class SuoYuanVo {

	/**
	 * The goods found for a barcode, its supplier and the sub-suppliers serving the county.
	 */
	private String goodsName;//商品名称
	private String supplierName;//供应商名称
	/**
	 * The field and its element type share the name subSupplierVo. The type is the lower-case
	 * class in this package.
	 */
	private List<subSupplierVo> subSupplierVo;//代理商列表

	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getSupplierName() {
		return supplierName;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	/**
	 * Null until set, so check it before iterating.
	 */
	public List<subSupplierVo> getSubSupplierVo() {
		return subSupplierVo;
	}
	public void setSubSupplierVo(List<subSupplierVo> subSupplierVo) {
		this.subSupplierVo = subSupplierVo;
	}
}
