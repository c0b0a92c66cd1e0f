/*
 * Serializable node holding a province name, its NewCityList children and a boolean flag. All
 * three are reached only through plain getters and setters that store and return values unchanged.
 */
package com.cynedor.app.main.discover.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 车行：新省份，城市二级菜单实体类
 * */
public class NewProvincesEntity implements Serializable{
    private String provinces;
    /**
     * Null until setCityList runs. The getter returns the stored reference itself, so a caller's
     * edits to that list change this object.
     */
    private List<NewCityList> cityList;
    // 此字段只是作车行门店判断是否选择的省份，主要是为了给二级城市加背景用
    private boolean flag = false;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public List<NewCityList> getCityList() {
        return cityList;
    }

    public void setCityList(List<NewCityList> cityList) {
        this.cityList = cityList;
    }

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }
}
