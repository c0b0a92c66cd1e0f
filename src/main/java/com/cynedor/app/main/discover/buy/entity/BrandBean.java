/*
 * Holds one pinyin group of brands: the group key and its BrandList entries, exposed through
 * getters only.
 */
package com.cynedor.app.main.discover.buy.entity;

import java.util.List;

/**
 * 按拼音分组的品牌（/car_brands 的 data）。
 */
public class BrandBean {
    private String pinyin;
    private List<BrandList> brandList;

    public String getPinyin() {
        return pinyin;
    }

    public List<BrandList> getBrandList() {
        return brandList;
    }
}
