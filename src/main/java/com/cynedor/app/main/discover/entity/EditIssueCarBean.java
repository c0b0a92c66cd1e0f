/*
 * Read-only data for an existing car listing that is being edited: price, city, registration year
 * and month, colour codes, flags such as open, insurance and index, description, mileage, VIN,
 * names, logo, an id and its photos. There are no setters, so an edit form must copy values out
 * rather than write them back here.
 */
package com.cynedor.app.main.discover.entity;

import java.util.List;

/**
 * 编辑车源时读取的车源信息（/deals/sales/{id}?edit=1 的 data）。
 */
public class EditIssueCarBean {
    private boolean open;
    private String price;
    private int match;
    private int city_id;
    private String city_name;
    /**
     * Year and month arrive as separate ints, and the caller has to combine them for display.
     */
    private int car_year;
    private int car_month;
    private int body_color;
    private int inner_color;
    private boolean insurance;
    private boolean index;
    private String description;
    /**
     * Mileage and price are kept as text, unlike the int fields above.
     */
    private String miles;
    private List<String> tips; // 标签的位置
    private String vin;
    private String long_name;
    private String logo;
    private int apply_id;
    private List<Photos> photos;

    public boolean isOpen() {
        return open;
    }

    public String getPrice() {
        return price;
    }

    public int getMatch() {
        return match;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public int getCar_year() {
        return car_year;
    }

    public int getCar_month() {
        return car_month;
    }

    public int getBody_color() {
        return body_color;
    }

    public int getInner_color() {
        return inner_color;
    }

    public boolean isInsurance() {
        return insurance;
    }

    public boolean isIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    public String getMiles() {
        return miles;
    }

    public List<String> getTips() {
        return tips;
    }

    public String getVin() {
        return vin;
    }

    public String getLong_name() {
        return long_name;
    }

    public String getLogo() {
        return logo;
    }

    public int getApply_id() {
        return apply_id;
    }

    public List<Photos> getPhotos() {
        return photos;
    }
}
