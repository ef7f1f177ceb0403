/*
 * Holds one advertisement as a plain bean: its key, name and description, the ad's address, the
 * click-through address, upload time, an enabled marker, a position flag and an address-type
 * marker. Getters and setters only read and write the matching field, and no defaults are set, so
 * each field is null until assigned.
 */
package com.jallara.ddkg.entity;

/**
 * 公共广告实体类
 */
public class AdvertisingEntity {
	//总后台广告管理id主键
	private Integer advertisingId;
	//广告描述
	private String advertisingDescription;
	//广告链接
	private String advertisingURL;
	//上传时间
	private String advertisingUploadTime;
	//广告名称
	private String advertisingName;
	//广告是否有效
	private Integer advertisingDisable;
	//广告位置标识
	private Integer advertisingFlag;
	//地址类型
	private Integer mobileOrPc;
	//广告点击跳转路径
	private String advertisingLinkURL;
	
	/**
	 * The click-through target is kept apart from advertisingURL, and the two are set
	 * independently of each other.
	 */
	public String getAdvertisingLinkURL() {
		return advertisingLinkURL;
	}
	public void setAdvertisingLinkURL(String advertisingLinkURL) {
		this.advertisingLinkURL = advertisingLinkURL;
	}
	public Integer getAdvertisingId() {
		return advertisingId;
	}
	public void setAdvertisingId(Integer advertisingId) {
		this.advertisingId = advertisingId;
	}
	public String getAdvertisingDescription() {
		return advertisingDescription;
	}
	public void setAdvertisingDescription(String advertisingDescription) {
		this.advertisingDescription = advertisingDescription;
	}
	public String getAdvertisingURL() {
		return advertisingURL;
	}
	public void setAdvertisingURL(String advertisingURL) {
		this.advertisingURL = advertisingURL;
	}
	public String getAdvertisingUploadTime() {
		return advertisingUploadTime;
	}
	public void setAdvertisingUploadTime(String advertisingUploadTime) {
		this.advertisingUploadTime = advertisingUploadTime;
	}
	public String getAdvertisingName() {
		return advertisingName;
	}
	public void setAdvertisingName(String advertisingName) {
		this.advertisingName = advertisingName;
	}
	/**
	 * advertisingDisable, advertisingFlag and mobileOrPc are raw Integer codes; this class gives
	 * no meaning to their values and does not check them.
	 */
	public Integer getAdvertisingDisable() {
		return advertisingDisable;
	}
	public void setAdvertisingDisable(Integer advertisingDisable) {
		this.advertisingDisable = advertisingDisable;
	}
	public Integer getAdvertisingFlag() {
		return advertisingFlag;
	}
	public void setAdvertisingFlag(Integer advertisingFlag) {
		this.advertisingFlag = advertisingFlag;
	}
	public Integer getMobileOrPc() {
		return mobileOrPc;
	}
	public void setMobileOrPc(Integer mobileOrPc) {
		this.mobileOrPc = mobileOrPc;
	}
		
}
