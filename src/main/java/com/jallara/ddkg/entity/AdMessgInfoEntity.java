/*
 * Carries one announcement record between layers: its key, the site it belongs to, title, body,
 * the member who added it, when it was added and a flag. Each field is a nullable wrapper or
 * String with a plain getter and setter, and nothing is checked.
 */
package com.jallara.ddkg.entity;

public class AdMessgInfoEntity {
	/**
	 * 公告主键id
	 */
	private Integer adMessgInfo;
	/**
	 * 站点id
	 */
	private Integer substationId;
	/**
	 * 公告主体
	 */
	private String messTitle;
	/**
	 * 公告内容
	 */
	private String messContent;
	/**
	 * 用户主键id
	 */
	private Integer memberId;
	/**
	 * 公告添加时间
	 */
	private String messAddTime;
	/**
	 * 公告标识
	 */
	private Integer flag;
	
	public Integer getAdMessgInfo() {
		return adMessgInfo;
	}
	public void setAdMessgInfo(Integer adMessgInfo) {
		this.adMessgInfo = adMessgInfo;
	}
	public Integer getSubstationId() {
		return substationId;
	}
	public void setSubstationId(Integer substationId) {
		this.substationId = substationId;
	}
	public String getMessTitle() {
		return messTitle;
	}
	public void setMessTitle(String messTitle) {
		this.messTitle = messTitle;
	}
	public String getMessContent() {
		return messContent;
	}
	public void setMessContent(String messContent) {
		this.messContent = messContent;
	}
	public Integer getMemberId() {
		return memberId;
	}
	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}
	/**
	 * The add time is kept as text, so whatever format the caller sets is handed back as is, with
	 * no parsing.
	 */
	public String getMessAddTime() {
		return messAddTime;
	}
	public void setMessAddTime(String messAddTime) {
		this.messAddTime = messAddTime;
	}
	public Integer getFlag() {
		return flag;
	}
	public void setFlag(Integer flag) {
		this.flag = flag;
	} 
}
