/*
 * Carries the store's identity and location after log-in; AppHarness fills it with Gson from the
 * log-in answer, so each field takes the JSON value of the same name.
 */
package com.jallara.ddkg.entity;

/**
 * 店铺登录返回的店铺信息
 */
public class StoreEntity {

	/**
	 * Store returned by the log-in request; storePass and userName are only filled from the saved login row.
	 */
	private String success;//请求结果
	/**
	 * storeId and countyId are primitive ints, so when the answer leaves them out they read 0, not
	 * null.
	 */
	private int storeId;//店铺id
	private String storeName;//店铺名称
	/**
	 * Province, city and county are names; only the county also has a numeric id, countyId.
	 */
	private String province;//省
	private String city;//市
	private String county;//区县
	private int countyId;//区县id
	/**
	 * Kept as a String, unlike the int ids beside it.
	 */
	private String substationId;//分站id
	private String storeFlagCode;//店铺唯一码
	private String phoneTel;//店铺电话
	private String storePass;//登录密码
	private String userName;//登录账号

	/**
	 * The request result is kept as text; nothing here interprets it.
	 */
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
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
	public int getCountyId() {
		return countyId;
	}
	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}
	public String getSubstationId() {
		return substationId;
	}
	public void setSubstationId(String substationId) {
		this.substationId = substationId;
	}
	public String getStoreFlagCode() {
		return storeFlagCode;
	}
	public void setStoreFlagCode(String storeFlagCode) {
		this.storeFlagCode = storeFlagCode;
	}
	public String getPhoneTel() {
		return phoneTel;
	}
	public void setPhoneTel(String phoneTel) {
		this.phoneTel = phoneTel;
	}
	public String getStorePass() {
		return storePass;
	}
	public void setStorePass(String storePass) {
		this.storePass = storePass;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
