/*
 * Describes one blacklist entry as returned by a query: the blocked member's name and id, when and
 * why they were blocked, and the id of the member who blocked them.
 */
package com.jallara.ddkg.entity;

/**
 * 查询会员被黑名单  中的会员名
 */
public class QueryPullerTheBlackVo {

	private String pullName;//被拉入的名单
	private Integer pullerId;//被拉入黑名单会员id
	private String pullTime;//被拉入黑名单时间
	private String reason;//被拉入黑名单原因
	private Integer pulleredId;//拉用户入黑名单的人的id
	
	/**
	 * The names are close: pulleredId holds the blocker's id, while pullerId holds the blocked
	 * member's id.
	 */
	public Integer getPulleredId() {
		return pulleredId;
	}
	public void setPulleredId(Integer pulleredId) {
		this.pulleredId = pulleredId;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getPullTime() {
		return pullTime;
	}
	public void setPullTime(String pullTime) {
		this.pullTime = pullTime;
	}
	public String getPullName() {
		return pullName;
	}
	public void setPullName(String pullName) {
		this.pullName = pullName;
	}
	public Integer getPullerId() {
		return pullerId;
	}
	public void setPullerId(Integer pullerId) {
		this.pullerId = pullerId;
	}
	
}
