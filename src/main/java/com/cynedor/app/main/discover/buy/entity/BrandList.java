/*
 * Serializable data holder for one brand: its name, its logo string and the list of categories
 * under it, each set and read through plain getters and setters.
 */
package com.cynedor.app.main.discover.buy.entity;

import java.io.Serializable;
import java.util.List;

public class BrandList implements Serializable {

    private String brand_name;
    private String brand_logo;
    /**
     * Stored and returned by getCateList as the same list reference, with no copy made.
     */
    private List<CateList> cateList;

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public void setCateList(List<CateList> cateList) {
        this.cateList = cateList;
    }

    public List<CateList> getCateList() {
        return cateList;
    }

}
