package com.jallara.ddkg.entity;

/**
 * Holds one search entry: a numeric id and the text that was searched.
 */
public class SearchEntity {
	private int id;
	private String search_con;
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the search_con
	 */
	public String getSearch_con() {
		return search_con;
	}
	/**
	 * @param search_con the search_con to set
	 */
	public void setSearch_con(String search_con) {
		this.search_con = search_con;
	}
	
}
