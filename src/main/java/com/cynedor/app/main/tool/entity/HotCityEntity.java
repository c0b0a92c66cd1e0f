/*
 * Holds one city's numeric id and name with getters only. Its fields are filled by
 * deserialisation.
 */
package com.cynedor.app.main.tool.entity;

/**
 * 热门城市（/deals/hot_city 的 data）。
 */
public class HotCityEntity {
    private int city_id;
    private String city_name;

    public int getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }
}
