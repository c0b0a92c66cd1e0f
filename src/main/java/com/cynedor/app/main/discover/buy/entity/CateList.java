/*
 * Serializable data holder for one category: its numeric id, its name and the numeric id of the
 * brand it belongs to, all read and written through plain accessors.
 */
package com.cynedor.app.main.discover.buy.entity;

import java.io.Serializable;

public class CateList implements Serializable{

	private int cate_id;
	private String cate_name;
	private int brand_id;
	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}
	public int getCate_id() {
		return cate_id;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
	public String getCate_name() {
		return cate_name;
	}

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}
	public int getBrand_id() {
		return brand_id;
	}

}
