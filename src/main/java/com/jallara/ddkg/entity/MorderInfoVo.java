/*
 * Pairs a month with the total spent in it, both as Strings, for the Android app's spending
 * summary.
 */
package com.jallara.ddkg.entity;

/**
 * android app
 * 返回订单的月份，和月份中消费的金额
 */
public class MorderInfoVo {
	private String month;//用户消费的月份
	private String sumOrderPrice;//消费的总金额
	public String getSumOrderPrice() {
		return sumOrderPrice;
	}
	public void setSumOrderPrice(String sumOrderPrice) {
		this.sumOrderPrice = sumOrderPrice;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	
}
