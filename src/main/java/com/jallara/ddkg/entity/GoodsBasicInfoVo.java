/*
 * Serves as one goods item across catalogue, order and cart use: base info, three price and weight
 * tiers (unit, items, standard items), pre-sale fields, delivery area, cart count and check state,
 * plus copied-in order fields. Apart from plain accessors, a few members compute: getGoodNum reads
 * goodsSumCount, getGoodConMoney derives a line total from that count and either the special price
 * or the unit price, and equals and hashCode decide cart identity. clone gives a shallow copy, so
 * the image list is shared between copies.
 */
package com.jallara.ddkg.entity;

import java.util.List;
import java.util.Objects;

public class GoodsBasicInfoVo implements Cloneable{
	
	/**
	 * A non-null eachCount is what getGoodConMoney takes as the special-price case, whatever
	 * isSalePrice holds.
	 */
	private String eachCount;//商品参加预售的数量
	private String prefertialPrice;//商品的特价价格
	/**
	 * isSalePrice is set independently and is not read by getGoodConMoney.
	 */
	private boolean isSalePrice;//是否是特价预售
	
	private String goodsDes;//商品描述
	private List<GoodsImagesEntity> imglist; //商品图片表

	
	private Integer goodsbasicinfoId;// 商品基础表id
	private String goodInfoName;// 商品名称
	private String goodInfoCode;//商品编码
	private String fcategoryName;//一级分类名字
	private String scategoryName;//二级分类名字
	private String tcategoryName;//三级分类名字
	private String goodPic;// 商品图片
	private Integer supplierId;// 公司/店铺ID
	private String ctime;// 添加时间
	private String remark;// 备注
	private Integer stock;// 商品库存

	// unit
	private String ucode;// 商品编码
	private String uoldPrice;// 商品原价
	private String uprice;// 商品售价
	private String uitemPrice;// 商品成本价
	private String uweight;// 单品商品重量
	/**
	 * Nothing in this class limits uweightFlag to the values its label gives.
	 */
	private Integer uweightFlag;// 是否计重销售 1是、0否
	
	// items
	private String icode;// 商品编码
	private String iprice;// 商品售价
	private Integer iamount;// 商品列表第一层数量
	private String iweight;// 小件数量
	private Integer iweightFlag;// 整件重量
	
	//standarditems
	private String scode;//商品编码
	private String sprice;// 商品售价
	private Integer samount;// 商品列表第二层数量
	private String sweight;// 商品列表中小件数量
	private Integer sweightFlag;// 商品列表中整件重量
	
	
	
	//冗余字段
	private Integer isDistribution;//商品是否参与配送  1是、0否
	/**
	 * goodsSumCount also backs getGoodNum, so it must hold an integer string before
	 * getGoodConMoney is called.
	 */
	private String goodsSumCount;//商品的购买数量
	private String goodsSumMoney;//商品金额
	private String orderId;//商品订单id
	
	//商品分成   添加商品  费用
	private String commission;//默认的分成比例
	
	
	//商品满足条件后  公共的运费
	private Integer traffic;
	
	private String province;//配送的省
	private String city;//配送的市
	private String county;//配送的县
	
	//购物车所需的字段
	private int carNumber;//购物车中有几个商品
	
	//购物车所需加选中
	private boolean isChecked;
	 
	//库存清单
	private String goodsStandard;//商品规格
	
	//商品被搜索的次数
	private Integer searchCount;
	
	//冗余字段 goodNum 购买数量  goodConMoney购买金额
	private String goodNum;
	/**
	 * goodConMoney is written by its setter, but getGoodConMoney works out its answer afresh
	 * instead of reading this field.
	 */
	private String goodConMoney;

	
	public String getEachCount() {
		return eachCount;
	}

	public void setEachCount(String eachCount) {
		this.eachCount = eachCount;
	}

	public String getPrefertialPrice() {
		return prefertialPrice;
	}

	public void setPrefertialPrice(String prefertialPrice) {
		this.prefertialPrice = prefertialPrice;
	}

	/**
	 * By JavaBean naming for booleans, this pair exposes the flag as the property salePrice, not
	 * isSalePrice.
	 */
	public boolean isSalePrice() {
		return isSalePrice;
	}

	public void setSalePrice(boolean isSalePrice) {
		this.isSalePrice = isSalePrice;
	}

	public String getGoodsDes() {
		return goodsDes;
	}

	public void setGoodsDes(String goodsDes) {
		this.goodsDes = goodsDes;
	}

	public List<GoodsImagesEntity> getImglist() {
		return imglist;
	}

	public void setImglist(List<GoodsImagesEntity> imglist) {
		this.imglist = imglist;
	}

	public Integer getGoodsbasicinfoId() {
		return goodsbasicinfoId;
	}

	public void setGoodsbasicinfoId(Integer goodsbasicinfoId) {
		this.goodsbasicinfoId = goodsbasicinfoId;
	}

	public String getGoodInfoName() {
		return goodInfoName;
	}

	public void setGoodInfoName(String goodInfoName) {
		this.goodInfoName = goodInfoName;
	}

	public String getGoodInfoCode() {
		return goodInfoCode;
	}

	public void setGoodInfoCode(String goodInfoCode) {
		this.goodInfoCode = goodInfoCode;
	}

	public String getFcategoryName() {
		return fcategoryName;
	}

	public void setFcategoryName(String fcategoryName) {
		this.fcategoryName = fcategoryName;
	}

	public String getScategoryName() {
		return scategoryName;
	}

	public void setScategoryName(String scategoryName) {
		this.scategoryName = scategoryName;
	}

	public String getTcategoryName() {
		return tcategoryName;
	}

	public void setTcategoryName(String tcategoryName) {
		this.tcategoryName = tcategoryName;
	}

	public String getGoodPic() {
		return goodPic;
	}

	public void setGoodPic(String goodPic) {
		this.goodPic = goodPic;
	}

	public Integer getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(Integer supplierId) {
		this.supplierId = supplierId;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getStock() {
		return stock;
	}

	public void setStock(Integer stock) {
		this.stock = stock;
	}

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}

	public String getUoldPrice() {
		return uoldPrice;
	}

	public void setUoldPrice(String uoldPrice) {
		this.uoldPrice = uoldPrice;
	}

	public String getUprice() {
		return uprice;
	}

	public void setUprice(String uprice) {
		this.uprice = uprice;
	}

	public String getUitemPrice() {
		return uitemPrice;
	}

	public void setUitemPrice(String uitemPrice) {
		this.uitemPrice = uitemPrice;
	}

	public String getUweight() {
		return uweight;
	}

	public void setUweight(String uweight) {
		this.uweight = uweight;
	}

	public Integer getUweightFlag() {
		return uweightFlag;
	}

	public void setUweightFlag(Integer uweightFlag) {
		this.uweightFlag = uweightFlag;
	}

	public String getIcode() {
		return icode;
	}

	public void setIcode(String icode) {
		this.icode = icode;
	}

	public String getIprice() {
		return iprice;
	}

	public void setIprice(String iprice) {
		this.iprice = iprice;
	}

	public Integer getIamount() {
		return iamount;
	}

	public void setIamount(Integer iamount) {
		this.iamount = iamount;
	}

	public String getIweight() {
		return iweight;
	}

	public void setIweight(String iweight) {
		this.iweight = iweight;
	}

	public Integer getIweightFlag() {
		return iweightFlag;
	}

	public void setIweightFlag(Integer iweightFlag) {
		this.iweightFlag = iweightFlag;
	}

	public String getScode() {
		return scode;
	}

	public void setScode(String scode) {
		this.scode = scode;
	}

	public String getSprice() {
		return sprice;
	}

	public void setSprice(String sprice) {
		this.sprice = sprice;
	}

	public Integer getSamount() {
		return samount;
	}

	public void setSamount(Integer samount) {
		this.samount = samount;
	}

	public String getSweight() {
		return sweight;
	}

	public void setSweight(String sweight) {
		this.sweight = sweight;
	}

	public Integer getSweightFlag() {
		return sweightFlag;
	}

	public void setSweightFlag(Integer sweightFlag) {
		this.sweightFlag = sweightFlag;
	}

	public Integer getIsDistribution() {
		return isDistribution;
	}

	public void setIsDistribution(Integer isDistribution) {
		this.isDistribution = isDistribution;
	}

	public String getGoodsSumCount() {
		return goodsSumCount;
	}

	public void setGoodsSumCount(String goodsSumCount) {
		this.goodsSumCount = goodsSumCount;
	}

	public String getGoodsSumMoney() {
		return goodsSumMoney;
	}

	public void setGoodsSumMoney(String goodsSumMoney) {
		this.goodsSumMoney = goodsSumMoney;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public Integer getTraffic() {
		return traffic;
	}

	public void setTraffic(Integer traffic) {
		this.traffic = traffic;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public int getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(int carNumber) {
		this.carNumber = carNumber;
	}

	/**
	 * By the same boolean naming rule, this pair exposes the property checked.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getGoodsStandard() {
		return goodsStandard;
	}

	public void setGoodsStandard(String goodsStandard) {
		this.goodsStandard = goodsStandard;
	}

	public Integer getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(Integer searchCount) {
		this.searchCount = searchCount;
	}

	/**
	 * Returns goodsSumCount rather than the goodNum field, so the count comes from whatever
	 * setGoodsSumCount stored; a value passed to setGoodNum does not change this result.
	 */
	public String getGoodNum() {
		return this.getGoodsSumCount();
	}

	public void setGoodNum(String goodNum) {
		this.goodNum = goodNum;
	}

	/**
	 * Multiplies a price by the integer from getGoodNum and returns the product as a String. When
	 * eachCount is non-null it uses prefertialPrice, otherwise uprice. For example, eachCount "5",
	 * prefertialPrice "2.5" and goodsSumCount "3" give "7.5"; with eachCount null, uprice "4" and
	 * the same count, the result is "12.0". A null or non-numeric price or count makes parseDouble
	 * or parseInt throw, since neither is checked first.
	 */
	public String getGoodConMoney() {
		if(this.getEachCount()!=null){
			return String.valueOf(Double.parseDouble(this.getPrefertialPrice())*Integer.parseInt(this.getGoodNum()));
		}else{
			return String.valueOf(Double.parseDouble(this.getUprice())*Integer.parseInt(this.getGoodNum()));
		}
	}

	public void setGoodConMoney(String goodConMoney) {
		this.goodConMoney = goodConMoney;
	}
	
	/**
	 * 重写 克隆的方法 
	 */
	public Object clone() {
		// Shallow copy via Object.clone: field references are shared, so imglist stays the same
		// List in both objects. Since the class implements Cloneable, super.clone does not throw
		// here; the catch branch would return null after printing.
		Object o = null;
	    	try { 
	    		o = super.clone();
	    		} catch (CloneNotSupportedException e) { 
	    			System.out.println(e.toString()); 
	    		} 
	        return o; 
	}
	
	
	/**
	 * 加入购物车的时候，商品ID和规格都相同就视为同一商品
	 */
	public boolean equals(Object o) {
		// Two items match when their goodsbasicinfoId values are equal or both null, and their
		// goodsStandard strings are equal or both null. Name, price and count are ignored, so the
		// same goods in two standards stay separate entries. A null argument or an object of
		// another type fails the instanceof test and gives false.
		if (!(o instanceof GoodsBasicInfoVo)) return false;
		GoodsBasicInfoVo obj = (GoodsBasicInfoVo) o;
		Integer otherId = obj.getGoodsbasicinfoId();
		boolean sameId = otherId == null ? this.getGoodsbasicinfoId() == null : otherId.equals(this.getGoodsbasicinfoId());
		return sameId&&Objects.equals(obj.getGoodsStandard(), this.getGoodsStandard());
    }
	
	public int hashCode(){
	        // The hash is 29 times the name's hash plus the id; for example, a name hash of 10 and
	        // id 7 give 297. Both getGoodInfoName() and getGoodsbasicinfoId() must be non-null, or
	        // a NullPointerException is thrown, because the id is unboxed for the addition.
	        // Integer overflow wraps silently.
	        int result = this.getGoodInfoName().hashCode();
	        result = 29 * result +  this.getGoodsbasicinfoId();  
	        return result;  
	 }
}
