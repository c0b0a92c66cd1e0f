/*
 * One province name paired with its NewCityList cities, both read-only through getters.
 */
package com.cynedor.app.main.discover.entity;

import java.util.List;

/**
 * 省份及其城市。
 */
public class ProvinceList {
    private String province;
    private List<NewCityList> cityList;

    public String getProvince() {
        return province;
    }

    public List<NewCityList> getCityList() {
        return cityList;
    }
}
