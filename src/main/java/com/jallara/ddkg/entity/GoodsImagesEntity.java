/*
 * Records one stored goods image: its own key, the base-info id it belongs to, the storage path
 * and when it was added, with plain accessors.
 */
package com.jallara.ddkg.entity;

/**
 * 商品图片实体类
 */
public class GoodsImagesEntity {
	/**
	 *商品图片ID 主键
	 */
	private Integer goodsImagesId;
	/**
	 *商品基本信息的表的ID
	 */
	private Integer goodInfoId;
	/**
	 *图片存储路径
	 */
	private String goodsImagesUrl;
	/**
	 *添加商品图片的时间
	 */
	private String cTime;
	
	public Integer getGoodsImagesId() {
		return goodsImagesId;
	}
	public void setGoodsImagesId(Integer goodsImagesId) {
		this.goodsImagesId = goodsImagesId;
	}
	public Integer getGoodInfoId() {
		return goodInfoId;
	}
	public void setGoodInfoId(Integer goodInfoId) {
		this.goodInfoId = goodInfoId;
	}
	public String getGoodsImagesUrl() {
		return goodsImagesUrl;
	}
	public void setGoodsImagesUrl(String goodsImagesUrl) {
		this.goodsImagesUrl = goodsImagesUrl;
	}
	/**
	 * The field is cTime, but the accessors are getCTime and setCTime, so bean-style tools see the
	 * property as CTime.
	 */
	public String getCTime() {
		return cTime;
	}
	public void setCTime(String cTime) {
		this.cTime = cTime;
	}
	
}
