/*
 * Serializable container for two lists: hot cities as CityEntity items and the others as cityList
 * items, both stored by reference without copying.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;
import java.util.List;

public class CityListEntity implements Serializable {
    private List<CityEntity> hotCityList;
    private List<cityList> cityList;

    public List<CityEntity> getHotCityList() {
        return hotCityList;
    }

    public void setHotCityList(List<CityEntity> hotCityList) {
        this.hotCityList = hotCityList;
    }

    public List<com.cynedor.app.main.tool.entity.cityList> getCityList() {
        return cityList;
    }

    public void setCityList(List<com.cynedor.app.main.tool.entity.cityList> cityList) {
        this.cityList = cityList;
    }

    /**
     * Each list prints through its own toString, which calls each element's toString. An unset
     * list prints as null.
     */
    @Override
    public String toString() {
        return "CityListEntity{" +
                "hotCityList=" + hotCityList +
                ", cityList=" + cityList +
                '}';
    }
}
