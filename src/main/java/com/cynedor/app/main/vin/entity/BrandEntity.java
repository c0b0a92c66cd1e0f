/*
 * Holds one brand record as a LitePal model that Gson can fill from JSON. The JSON "id" value goes
 * into brand_id and a JSON "brandentity" value goes into id, so getId() does not return the JSON
 * id; use getBrand_id() for that. The code field is a string array. toString prints every field
 * and expands the array element by element.
 */
package com.cynedor.app.main.vin.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.litepal.crud.DataSupport;

public class BrandEntity extends DataSupport {
    /**
     * With this mapping, a JSON object such as {"id": 7} sets brand_id to 7 and leaves id at 0.
     */
    @SerializedName("id")
    private int brand_id;
    @SerializedName("brandentity")
    private int id;
    private String name;
    private String logo;
    private String query_time_begin;
    private String query_time_end;
    private int has_plate;
    /**
     * LitePal and Gson both fill this array as a whole. Arrays.toString in toString prints null
     * when it was never set.
     */
    private String[] code;

    public int getHas_plate() {
        return has_plate;
    }

    public void setHas_plate(int has_plate) {
        this.has_plate = has_plate;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public String[] getCode() {
        return code;
    }

    public void setCode(String[] code) {
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuery_time_begin() {
        return query_time_begin;
    }

    public void setQuery_time_begin(String query_time_begin) {
        this.query_time_begin = query_time_begin;
    }

    public String getQuery_time_end() {
        return query_time_end;
    }

    public void setQuery_time_end(String query_time_end) {
        this.query_time_end = query_time_end;
    }

    @Override
    public String toString() {
        return "BrandEntity{" +
                "brand_id=" + brand_id +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", query_time_begin='" + query_time_begin + '\'' +
                ", query_time_end='" + query_time_end + '\'' +
                ", has_plate='" + has_plate + '\'' +
                ", code=" + Arrays.toString(code) +
                '}';
    }
}
