/*
 * Holds eight string values behind plain getters and setters, with no checks, so any value, null
 * included, is stored as given. All fields are strings, even those such as success and memberId,
 * so callers convert any flag or number themselves.
 */
package com.jallara.ddkg.entity;

public class ResultVo {
	private String success;
	private String memberName;
	private String androidStoreDetails;
	private String memberId;
	private String qrcode;
	private String androidStoreForce;
	private String randCode;
	private String storeName;
	
	
	public String getAndroidStoreDetails() {
		return androidStoreDetails;
	}
	public void setAndroidStoreDetails(String androidStoreDetails) {
		this.androidStoreDetails = androidStoreDetails;
	}
	public String getRandCode() {
		return randCode;
	}
	public void setRandCode(String randCode) {
		this.randCode = randCode;
	}
	public String getSuccess() {
		return success;
	}
	public String getQrcode() {
		return qrcode;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	/**
	 * This pair and getAndroidStoreDetails/setAndroidStoreDetails share the one
	 * androidStoreDetails field, so a value written through either pair is read back through both.
	 */
	public String getAndroidMemberDetails() {
		return androidStoreDetails;
	}
	public void setAndroidMemberDetails(String androidStoreDetails) {
		this.androidStoreDetails = androidStoreDetails;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getAndroidStoreForce() {
		return androidStoreForce;
	}
	public void setAndroidStoreForce(String androidStoreForce) {
		this.androidStoreForce = androidStoreForce;
	}
	
}
