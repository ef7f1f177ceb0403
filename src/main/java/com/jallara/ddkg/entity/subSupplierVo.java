package com.jallara.ddkg.entity;

/**
 * 代理商
 */
public class subSupplierVo {

	/**
	 * A sub-supplier serving a county.
	 */
	private String subSupplierName;//代理商名称

	/**
	 * Only the name is kept; a sub-supplier has no id here.
	 */
	public String getSubSupplierName() {
		return subSupplierName;
	}
	public void setSubSupplierName(String subSupplierName) {
		this.subSupplierName = subSupplierName;
	}
}
