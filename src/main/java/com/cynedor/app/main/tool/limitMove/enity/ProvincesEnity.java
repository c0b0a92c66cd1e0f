/*
 * Serializable province record with a province name, a single city string and a list of City
 * objects. EmissionSdAdapter reads the name and the list, not the city string.
 */
package com.cynedor.app.main.tool.limitMove.enity;

import java.io.Serializable;
import java.util.List;

/**
 * 限迁：省份及其城市。
 */
public class ProvincesEnity implements Serializable {
    private String provinces;
    private String city;
    private List<City> cityList;

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<City> getCityList() {
        return cityList;
    }

    public void setCityList(List<City> cityList) {
        this.cityList = cityList;
    }
}
