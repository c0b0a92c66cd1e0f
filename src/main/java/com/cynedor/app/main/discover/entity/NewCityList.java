/*
 * One city with an id, name and pinyin, plus a flag the client sets to mark it selected;
 * Serializable so selections can be passed between screens.
 */
package com.cynedor.app.main.discover.entity;

import java.io.Serializable;

/**
 * 城市实体类（city_id, city_name, pinyin）。
 */
public class NewCityList implements Serializable {
    private int city_id;
    private String city_name;
    private String pinyin;
    private boolean flag; // 是否选中

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * The only state the client changes here: CityListAdapter shows a tick for each city whose
     * flag is true.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
