/*
 * Describes one buy request: brand and series ids, series name, logo, buyer, price, car year,
 * area, contact phone, favourite count and state, and share texts. Extending LitePal's DataSupport
 * lets it be saved to the local database, and Serializable lets it travel in an Intent.
 */
package com.cynedor.app.main.discover.buy.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 求购（收车）信息（/deals/seeks 的 data）。
 */
public class SeeksCarBean extends DataSupport implements Serializable {
    private int id;
    private int brand_id;
    private int cate_id;
    private String series;
    private String logo;
    private String time;
    private String buyer;
    /**
     * Price and car year are kept as text, so any numeric comparison needs parsing first.
     */
    private String price;
    private String car_year;
    private String mark;
    private String area;
    private String extra;
    private String chat_phone;
    private int favor_num; // 收藏数
    private boolean is_favored; // 我是否已收藏
    private String share_url;
    private String share_title;
    private String share_description;

    public int getId() {
        return id;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public int getCate_id() {
        return cate_id;
    }

    public String getSeries() {
        return series;
    }

    public String getLogo() {
        return logo;
    }

    public String getTime() {
        return time;
    }

    public String getBuyer() {
        return buyer;
    }

    public String getPrice() {
        return price;
    }

    public String getCar_year() {
        return car_year;
    }

    public String getMark() {
        return mark;
    }

    public String getArea() {
        return area;
    }

    public String getExtra() {
        return extra;
    }

    public String getChat_phone() {
        return chat_phone;
    }

    public int getFavor_num() {
        return favor_num;
    }

    public boolean is_favored() {
        return is_favored;
    }

    /**
     * The only setter; changing it leaves favor_num as it was, so a count shown on screen must be
     * updated separately.
     */
    public void setIs_favored(boolean is_favored) {
        this.is_favored = is_favored;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_description() {
        return share_description;
    }
}
