/*
 * Keeps one process-wide instance that stores lists of brands, brand sort models, new cities and
 * sale cities, plus a CityListEntity, so one screen can set data and another can read it. Setters
 * keep the given reference rather than a copy, so changes to a list after it is set are seen by
 * every reader.
 */
package com.cynedor.app.main.tool.entity;

import com.cynedor.app.main.discover.entity.BrandEntiity;
import com.cynedor.app.main.discover.entity.NewCityEntity;
import com.cynedor.app.main.discover.entity.SaleCityEntity;
import com.cynedor.app.utils.CitySortModel;

import java.util.List;

public class CityDataHolder {
    /**
     * Created eagerly when the class loads. getHolder and getInstance both return this same
     * object.
     */
    private static final CityDataHolder holder = new CityDataHolder();
    private List<BrandEntiity> brandList;
    private List< CitySortModel> brandData;

    public List<CitySortModel> getBrandData() {
        return brandData;
    }

    public void setBrandData(List<CitySortModel> brandData) {
        this.brandData = brandData;
    }

    /**
     * Returns null until setNewData has been called. The other getters behave the same way until
     * their setters run.
     */
    public List<NewCityEntity> getNewData() {
        return newData;
    }

    private List<NewCityEntity> newData;
    public List<SaleCityEntity> getCityData() {
        return cityData;
    }
    private List<SaleCityEntity> cityData;

    public List<BrandEntiity> getBrandList() {
        return brandList;
    }

    public void setBrandList(List<BrandEntiity> brandList) {
        this.brandList = brandList;
    }

    public static CityDataHolder getHolder() {
        return holder;
    }


    public void setCityData(List<SaleCityEntity> cityData) {
        this.cityData = cityData;
    }
    public void setNewData(List<NewCityEntity> newData) {
        this.newData = newData;
    }
    public CityListEntity getData() {
        return data;
    }

    public void setData(CityListEntity data) {
        this.data = data;
    }

    private CityListEntity data;

    public static CityDataHolder getInstance(){

        return holder;
    }
}
