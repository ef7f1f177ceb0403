/*
 * Holds one prize record as plain values; nothing here checks, parses or converts them.
 */
package com.jallara.ddkg.entity;

/**
 * 摇一摇中奖信息
 */
public class ShakeMemberInfoVo {

	/**
	 * A prize a member won at this store, with its winning and awarding times.
	 */
	private Integer shakeMemberInfoId;//中奖记录id
	private String supplierName;//供应商名称
	private String memberName;//中奖会员
	private String goodsName;//奖品名称
	/**
	 * A path or address exactly as set; no base URL is added here.
	 */
	private String goodsPic;//奖品图片
	/**
	 * Both times are kept as unparsed strings, so their format is whatever the setter received.
	 */
	private String winningTime;//中奖时间
	private String awardingTime;//兑奖时间

	/**
	 * The id is boxed and stays null until set.
	 */
	public Integer getShakeMemberInfoId() {
		return shakeMemberInfoId;
	}
	public void setShakeMemberInfoId(Integer shakeMemberInfoId) {
		this.shakeMemberInfoId = shakeMemberInfoId;
	}
	public String getSupplierName() {
		return supplierName;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsPic() {
		return goodsPic;
	}
	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}
	public String getWinningTime() {
		return winningTime;
	}
	public void setWinningTime(String winningTime) {
		this.winningTime = winningTime;
	}
	public String getAwardingTime() {
		return awardingTime;
	}
	public void setAwardingTime(String awardingTime) {
		this.awardingTime = awardingTime;
	}
}
