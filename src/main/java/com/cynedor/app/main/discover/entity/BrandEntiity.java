/*
 * Plain brand record with an id, a display name and a logo URL, each with a getter and setter so
 * callers can fill it in code.
 */
package com.cynedor.app.main.discover.entity;

/**
 * 品牌实体类。
 */
public class BrandEntiity {
    private int id;
    private String name;
    private String logo_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }
}
