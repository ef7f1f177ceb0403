/*
 * Pairs a region's id with its display name; the id is boxed, so it stays null until set.
 */
package com.jallara.ddkg.entity;

/**
 * 地区实体类
 */
public class RegionEntity {

	/**
	 * A province, city or county.
	 */
	private Integer regionId;//地区id
	private String regionName;//地区名称

	public Integer getRegionId() {
		return regionId;
	}
	public void setRegionId(Integer regionId) {
		this.regionId = regionId;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
