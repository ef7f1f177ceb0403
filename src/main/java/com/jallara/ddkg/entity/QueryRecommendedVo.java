/*
 * Returns a member's referrer: the referring resident's id and name, the referral code, and when
 * that code was bound, all through plain accessors.
 */
package com.jallara.ddkg.entity;

/**
 * 推荐人居民
 */
public class QueryRecommendedVo {

	private Integer recommendedMemberId;//推荐人居民id
	private String recommendedMemberName;//推荐人居民名字
	private String bindingRecommendedTime;//绑定推荐码时间
	private String recommendedQrcode;//推荐码
	/**
	 * The referral code is kept as a String, and the class does not check its form.
	 */
	public String getRecommendedQrcode() {
		return recommendedQrcode;
	}
	public void setRecommendedQrcode(String recommendedQrcode) {
		this.recommendedQrcode = recommendedQrcode;
	}
	public String getRecommendedMemberName() {
		return recommendedMemberName;
	}
	public void setRecommendedMemberName(String recommendedMemberName) {
		this.recommendedMemberName = recommendedMemberName;
	}
	public Integer getRecommendedMemberId() {
		return recommendedMemberId;
	}
	public void setRecommendedMemberId(Integer recommendedMemberId) {
		this.recommendedMemberId = recommendedMemberId;
	}
	/**
	 * The binding time is text, so sorting or comparing it depends on its string format.
	 */
	public String getBindingRecommendedTime() {
		return bindingRecommendedTime;
	}
	public void setBindingRecommendedTime(String bindingRecommendedTime) {
		this.bindingRecommendedTime = bindingRecommendedTime;
	}
	
	
}
