/*
 * Carries one supplier-posted item for the shake push: supplier and goods names, the total and
 * remaining quantities, the draw-goods link id, a picture and a tag text.
 */
package com.jallara.ddkg.entity;

/**
 * 摇一摇推送  
 * 返回供应商发布的信息
 */
public class PushStoreShakeVo {
	private String supplierName;//供应商的名字
	private String goodsName;//商品的名字
	private Integer goodsSum;//商品的数量
	private Integer supplierShakeGoodsId;//抽签商品关联表id
	private Integer storeSurplusGoodsSum;//商品剩余数量
	private String goodPic;//图片
	private String storeAddTime;//商品的标签
	
	public String getSupplierName() {
		return supplierName;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public Integer getGoodsSum() {
		return goodsSum;
	}
	public void setGoodsSum(Integer goodsSum) {
		this.goodsSum = goodsSum;
	}
	public Integer getSupplierShakeGoodsId() {
		return supplierShakeGoodsId;
	}
	public void setSupplierShakeGoodsId(Integer supplierShakeGoodsId) {
		this.supplierShakeGoodsId = supplierShakeGoodsId;
	}
	/**
	 * The remaining quantity is stored beside goodsSum, not derived from it, and nothing here
	 * keeps it at or below the total.
	 */
	public Integer getStoreSurplusGoodsSum() {
		return storeSurplusGoodsSum;
	}
	public void setStoreSurplusGoodsSum(Integer storeSurplusGoodsSum) {
		this.storeSurplusGoodsSum = storeSurplusGoodsSum;
	}
	public String getGoodPic() {
		return goodPic;
	}
	public void setGoodPic(String goodPic) {
		this.goodPic = goodPic;
	}
	/**
	 * Held as plain text with no format imposed.
	 */
	public String getStoreAddTime() {
		return storeAddTime;
	}
	public void setStoreAddTime(String storeAddTime) {
		this.storeAddTime = storeAddTime;
	}
	
}
