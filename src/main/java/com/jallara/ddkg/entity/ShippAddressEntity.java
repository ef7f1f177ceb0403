/*
 * Holds one shipping address as plain fields; the region parts are stored as separate strings, not
 * as region ids.
 */
package com.jallara.ddkg.entity;

/**
 * 收货地址实体类
 */
public class ShippAddressEntity {

	/**
	 * A shipping address of the store; defaultFlag 1 marks the default one.
	 */
	private int shippAddressId;//收货地址id
	private String province;//省
	private String city;//市
	private String county;//区县
	private String detailAddress;//详细地址
	private String shippName;//收货人
	/**
	 * Stored as text, so leading zeros and symbols are kept as given.
	 */
	private String phoneNumber;//联系电话
	/**
	 * Boxed and unchecked: values other than 1 and 2, or null, can be stored and read back.
	 */
	private Integer defaultFlag;//1默认 2非默认

	/**
	 * The id is a primitive int, so an address never given one reads 0, unlike defaultFlag, which
	 * reads null.
	 */
	public int getShippAddressId() {
		return shippAddressId;
	}
	public void setShippAddressId(int shippAddressId) {
		this.shippAddressId = shippAddressId;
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
	public String getDetailAddress() {
		return detailAddress;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	public String getShippName() {
		return shippName;
	}
	public void setShippName(String shippName) {
		this.shippName = shippName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public Integer getDefaultFlag() {
		return defaultFlag;
	}
	public void setDefaultFlag(Integer defaultFlag) {
		this.defaultFlag = defaultFlag;
	}
}
