/*
 * Flattens one ordered line item for the Android app, pairing the order-goods link record (order
 * id, goods id, quantity, amount) with the goods' name, picture, market price and base-info id.
 * All fields are boxed types or Strings except goodsUprice, which is a primitive double.
 */
package com.jallara.ddkg.entity;

/**
 * android app
 * 订单和订单商品实体类
 */
public class AndroidOrderAndGoodsInfoVo {
	private Integer orderGoodsId;//订单商品关联id
	private Integer orderId;//订单表id
	private Integer goodsId;//商品id
	private Integer goodsSumCount;//商品购买数量
	private String goodsSumMoney;//商品购买金额
	private double goodsUprice;//商品市场价格
	private String goodInfoName;//商品名称
	private String goodPic;//图片
	private Integer goodsbasicinfoId;//商品基础表id
	
	public Integer getOrderGoodsId() {
		return orderGoodsId;
	}
	public void setOrderGoodsId(Integer orderGoodsId) {
		this.orderGoodsId = orderGoodsId;
	}
	public Integer getOrderId() {
		return orderId;
	}
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	public Integer getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}
	public Integer getGoodsSumCount() {
		return goodsSumCount;
	}
	public void setGoodsSumCount(Integer goodsSumCount) {
		this.goodsSumCount = goodsSumCount;
	}
	/**
	 * The purchase amount is a String, not a number, so any arithmetic on it needs the caller to
	 * parse it first.
	 */
	public String getGoodsSumMoney() {
		return goodsSumMoney;
	}
	public void setGoodsSumMoney(String goodsSumMoney) {
		this.goodsSumMoney = goodsSumMoney;
	}
	/**
	 * Because it is a primitive double, the market price reads 0.0 when never set, while the other
	 * numeric fields read null.
	 */
	public double getGoodsUprice() {
		return goodsUprice;
	}
	public void setGoodsUprice(double goodsUprice) {
		this.goodsUprice = goodsUprice;
	}
	public String getGoodInfoName() {
		return goodInfoName;
	}
	public void setGoodInfoName(String goodInfoName) {
		this.goodInfoName = goodInfoName;
	}
	public String getGoodPic() {
		return goodPic;
	}
	public void setGoodPic(String goodPic) {
		this.goodPic = goodPic;
	}
	public Integer getGoodsbasicinfoId() {
		return goodsbasicinfoId;
	}
	public void setGoodsbasicinfoId(Integer goodsbasicinfoId) {
		this.goodsbasicinfoId = goodsbasicinfoId;
	}
}
