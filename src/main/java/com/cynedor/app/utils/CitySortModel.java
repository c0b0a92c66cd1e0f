/*
 * Bean for one sortable list entry holding its name, sort letters, a logo URL, a list of CateList
 * items and a boolean flag, with plain getters and setters and no logic of its own.
 */
package com.cynedor.app.utils;

import com.cynedor.app.main.discover.buy.entity.CateList;

import java.util.List;

/**
 * 按拼音首字母排序的城市/省份/品牌条目
 */
public class CitySortModel {

    private String name;
    /**
     * The key entries are ordered by; this class neither computes nor compares it.
     */
    private String sortLetters;
    private String logoUrl;
    private List<CateList> cateList;
    private boolean flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public List<CateList> getCateList() {
        return cateList;
    }

    public void setCateList(List<CateList> cateList) {
        this.cateList = cateList;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
