/*
 * Wraps the list of NewCityList cities under a read-only cityList field.
 */
package com.cynedor.app.main.discover.entity;

import java.util.List;

/**
 * 城市列表（/cities 的 data）。
 */
public class NewCityEntity {
    private List<NewCityList> cityList;

    public List<NewCityList> getCityList() {
        return cityList;
    }
}
