/*
 * Joins a special-price pre-sale entry with the goods it applies to: the promotion's key, goods
 * and supplier ids, sale price, quantity in the promotion, per-buyer limit, time window, branch id
 * and status, plus the goods' name, picture, old price, ucode and code. Each member is a plain
 * accessor, and times and prices are held as text.
 */
package com.jallara.ddkg.entity;

/**
 * 商品特价预售和商品基本信息关联实体类
 */

public class PreferentialAndGoodsEntity {

	/**
	 * 主键自增
	 */
	private Integer preferentialId;
	/**
	 * 商品备案表id
	 */
	private Integer goodsId;
	/**
	 * 商家id
	 */
	private Integer supplierId;
	/**
	 * 商品特价价格
	 */
	private String preferentialPrice;
	/**
	 * 参加活动的商品数量
	 */
	private Integer goodsCount;
	/**
	 * 活动开时间
	 */
	private String startTime;
	/**
	 * 活动结束时
	 */
	private String endTime;
	/**
	 * 分站id
	 */
	private Integer subsupplierId;
	/**
	 * 商品最大购买量
	 */
	private Integer eachCount;
	/**
	 * 活动状态
	 */
	private Integer stataType;
	/**
	 * 商品名称
	 */
	private String goodInfoName;
	/**
	 * 商品图片
	 */
	private String goodPic;
	/**
	 * 商品原价
	 */
	private String oldPrice;
	/**
	 * 商品售价
	 */
	private String ucode;
	/**
	 * 商品编码
	 */
	private String goodInfoCode;
	
	public Integer getPreferentialId() {
		return preferentialId;
	}
	public void setPreferentialId(Integer preferentialId) {
		this.preferentialId = preferentialId;
	}
	public Integer getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}
	public Integer getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(Integer supplierId) {
		this.supplierId = supplierId;
	}
	/**
	 * The special price is a String, so comparing it with oldPrice or multiplying it needs the
	 * caller to parse it.
	 */
	public String getPreferentialPrice() {
		return preferentialPrice;
	}
	public void setPreferentialPrice(String preferentialPrice) {
		this.preferentialPrice = preferentialPrice;
	}
	/**
	 * goodsCount and eachCount are stored separately, and no check here keeps eachCount within
	 * goodsCount.
	 */
	public Integer getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(Integer goodsCount) {
		this.goodsCount = goodsCount;
	}
	/**
	 * Start and end times are free text; the class does not compare them, so an endTime before
	 * startTime is accepted.
	 */
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public Integer getSubsupplierId() {
		return subsupplierId;
	}
	public void setSubsupplierId(Integer subsupplierId) {
		this.subsupplierId = subsupplierId;
	}
	/**
	 * eachCount here is an Integer, while GoodsBasicInfoVo keeps its eachCount as a String, so
	 * copying between them needs a conversion.
	 */
	public Integer getEachCount() {
		return eachCount;
	}
	public void setEachCount(Integer eachCount) {
		this.eachCount = eachCount;
	}
	/**
	 * stataType is a raw Integer code with no values defined in this class.
	 */
	public Integer getStataType() {
		return stataType;
	}
	public void setStataType(Integer stataType) {
		this.stataType = stataType;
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
	public String getOldPrice() {
		return oldPrice;
	}
	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}
	public String getUcode() {
		return ucode;
	}
	public void setUcode(String ucode) {
		this.ucode = ucode;
	}
	public String getGoodInfoCode() {
		return goodInfoCode;
	}
	public void setGoodInfoCode(String goodInfoCode) {
		this.goodInfoCode = goodInfoCode;
	}
	
	
}
