/*
 * Wraps a list of ProvinceList entries, each holding a province and its cities.
 */
package com.cynedor.app.main.discover.entity;

import java.util.List;

/**
 * 车源城市：按拼音分组的省份列表。
 */
public class SaleCityEntity {
    private List<ProvinceList> provinceList;

    public List<ProvinceList> getProvinceList() {
        return provinceList;
    }
}
