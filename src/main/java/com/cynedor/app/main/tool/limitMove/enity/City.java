/*
 * Serializable pair of a city name and its emission-standard text, with getters and setters. It
 * can be placed in Intent or Bundle extras and shown by the emission adapters.
 */
package com.cynedor.app.main.tool.limitMove.enity;

import java.io.Serializable;

/**
 * 限迁：城市及其排放标准。
 */
public class City implements Serializable {
    private String city;
    private String standard; // 排放标准

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }
}
