/*
 * Holds three order counts as Strings (awaiting payment, awaiting shipment, shipped) for the
 * personal-centre summary, with isNull telling whether none of them is filled.
 */
package com.jallara.ddkg.entity;

import com.jallara.ddkg.util.Util;

/**
 * 返回给 个人中心   待收货  代发货  待付款 のの 数量
 */
public class OrderNumVo {
	private String Waiting;//待付款
	private String nonDelivery;//待发货
	private String shipped;//待收货（已发货）
	public String getWaiting() {
		return Waiting;
	}
	public void setWaiting(String waiting) {
		Waiting = waiting;
	}
	public String getNonDelivery() {
		return nonDelivery;
	}
	public void setNonDelivery(String nonDelivery) {
		this.nonDelivery = nonDelivery;
	}
	public String getShipped() {
		return shipped;
	}
	public void setShipped(String shipped) {
		this.shipped = shipped;
	}
	
	/**
	 * 判断此对象全部为空
	 * @return
	 */
	public boolean isNull(){
		// True when Util.isEmpty holds for all three counts; any one count that fails it gives
		// false.
		if(this==null||(Util.isEmpty(this.getWaiting())&&Util.isEmpty(this.getShipped())&&Util.isEmpty(this.getNonDelivery()))){
			return true;
		}
		return false;
		
	}
}
