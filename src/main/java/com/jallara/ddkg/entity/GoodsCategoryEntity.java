package com.jallara.ddkg.entity;

/**
 * 商品分类实体类
 */
public class GoodsCategoryEntity {

	/**
	 * One goods category of any level; the icon is a path under the server.
	 */
	private Integer goodsCategoryId;//分类id
	private String goodsCategoryName;//分类名称
	private String goodsCategoryIco;//分类图标

	/**
	 * The id is a boxed Integer, so it is null until set, not 0. Unboxing it unset throws
	 * NullPointerException.
	 */
	public Integer getGoodsCategoryId() {
		return goodsCategoryId;
	}
	public void setGoodsCategoryId(Integer goodsCategoryId) {
		this.goodsCategoryId = goodsCategoryId;
	}
	public String getGoodsCategoryName() {
		return goodsCategoryName;
	}
	public void setGoodsCategoryName(String goodsCategoryName) {
		this.goodsCategoryName = goodsCategoryName;
	}
	public String getGoodsCategoryIco() {
		return goodsCategoryIco;
	}
	public void setGoodsCategoryIco(String goodsCategoryIco) {
		this.goodsCategoryIco = goodsCategoryIco;
	}
}
