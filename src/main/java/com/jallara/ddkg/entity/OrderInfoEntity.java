/*
 * A plain data holder for an order: no getter or setter checks or converts anything, money and
 * times stay as the strings they were set with, and the two lists are returned as the very objects
 * stored, so edits through them change this order.
 */
package com.jallara.ddkg.entity;

import java.util.List;

/**
 * 订单实体类
 */
public class OrderInfoEntity {

	/**
	 * One order with its goods; list holds the goods as GoodsBasicInfoVo and listAndroid the order lines.
	 */
	private Integer orderinfoId;//订单id
	private String orderSN;//订单编号
	/**
	 * The status codes in this comment are not enforced; any Integer, or null, can be stored.
	 */
	private Integer orderStatus;//订单状态 1未发货 2已发货 3已完成
	private Integer robflag;//抢单状态
	private Integer buyerId;//买家id
	private Integer sellerId;//卖家id
	private String sellerName;//卖家联系方式
	private String supplierName;//供应商名称
	/**
	 * Kept as text, so no rounding happens here; a caller summing it has to parse it, as CarItemVo
	 * does with BigDecimal for cart amounts.
	 */
	private String orderPrice;//订单金额
	private String additionalMoney;//附加金额
	/**
	 * Boxed, so an order built without it yields null, and unboxing that into an int throws.
	 */
	private Integer goods_amount;//商品件数
	private String address;//收货地址
	/**
	 * Time fields are not parsed; their format is whatever the setter received.
	 */
	private String add_time;//下单时间
	private String finished_time;//完成时间
	private String pay_message;//买家留言
	private String postscript;//卖家备注
	/**
	 * Both lists stay null until set; list uses the same GoodsBasicInfoVo type as the cart's
	 * lines.
	 */
	private List<GoodsBasicInfoVo> list;//订单商品
	private List<AndroidOrderAndGoodsInfoVo> listAndroid;//订单商品明细

	public Integer getOrderinfoId() {
		return orderinfoId;
	}
	public void setOrderinfoId(Integer orderinfoId) {
		this.orderinfoId = orderinfoId;
	}
	public String getOrderSN() {
		return orderSN;
	}
	public void setOrderSN(String orderSN) {
		this.orderSN = orderSN;
	}
	public Integer getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}
	public Integer getRobflag() {
		return robflag;
	}
	public void setRobflag(Integer robflag) {
		this.robflag = robflag;
	}
	public Integer getBuyerId() {
		return buyerId;
	}
	public void setBuyerId(Integer buyerId) {
		this.buyerId = buyerId;
	}
	public Integer getSellerId() {
		return sellerId;
	}
	public void setSellerId(Integer sellerId) {
		this.sellerId = sellerId;
	}
	public String getSellerName() {
		return sellerName;
	}
	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
	public String getSupplierName() {
		return supplierName;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	public String getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}
	public String getAdditionalMoney() {
		return additionalMoney;
	}
	public void setAdditionalMoney(String additionalMoney) {
		this.additionalMoney = additionalMoney;
	}
	public Integer getGoods_amount() {
		return goods_amount;
	}
	public void setGoods_amount(Integer goods_amount) {
		this.goods_amount = goods_amount;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getFinished_time() {
		return finished_time;
	}
	public void setFinished_time(String finished_time) {
		this.finished_time = finished_time;
	}
	public String getPay_message() {
		return pay_message;
	}
	public void setPay_message(String pay_message) {
		this.pay_message = pay_message;
	}
	public String getPostscript() {
		return postscript;
	}
	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}
	/**
	 * Returns the stored list itself, so a caller that adds goods changes this order.
	 */
	public List<GoodsBasicInfoVo> getList() {
		return list;
	}
	public void setList(List<GoodsBasicInfoVo> list) {
		this.list = list;
	}
	public List<AndroidOrderAndGoodsInfoVo> getListAndroid() {
		return listAndroid;
	}
	public void setListAndroid(List<AndroidOrderAndGoodsInfoVo> listAndroid) {
		this.listAndroid = listAndroid;
	}
}
