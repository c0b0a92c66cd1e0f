/*
 * Groups a pinyin key with a list of CityEntity rows. The getter returns the stored list itself,
 * so edits through it change this object, and the setter keeps the caller's reference. toString
 * prints the list through its own toString, so a null list shows citylist=null.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;
import java.util.List;

public class cityList implements Serializable{

    /**
     * pinyin : A
     * citylist : [{"code":"3308","shortname":"安吉","city":"湖州","pinyin":"湖州"},{"code":"3310","shortname":"临海","city":"台州","pinyin":"台州"},{"code":"3333","shortname":"嵊泗","city":"舟山","pinyin":"舟山"},{"code":"3306","shortname":"德清","city":"湖州","pinyin":"湖州"},{"code":"3304","shortname":"秀洲","city":"嘉兴","pinyin":"嘉兴"},{"code":"3335","shortname":"青田","city":"丽水","pinyin":"丽水"},{"code":"3334","shortname":"松阳","city":"丽水","pinyin":"丽水"},{"code":"3336","shortname":"云和","city":"丽水","pinyin":"丽水"}]
     */

    private String pinyin;
    /**
     * code : 3308
     * shortname : 安吉
     * city : 湖州
     * pinyin : 湖州
     */

    private List<CityEntity> citylist;

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Returns null until setCitylist is called, so callers that iterate must check for it.
     */
    public List<CityEntity> getCitylist() {
        return citylist;
    }

    public void setCitylist(List<CityEntity> citylist) {
        this.citylist = citylist;
    }

    @Override
    public String toString() {
        return "cityList{" +
                "pinyin='" + pinyin + '\'' +
                ", citylist=" + citylist +
                '}';
    }
}
