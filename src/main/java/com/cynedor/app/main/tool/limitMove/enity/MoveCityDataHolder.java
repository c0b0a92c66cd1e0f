/*
 * Process-wide singleton that keeps one EmissionEntity in memory. getInstance returns the same
 * eagerly created holder, whose data starts as null.
 */
package com.cynedor.app.main.tool.limitMove.enity;

/**
 * 描述:限迁Fragment中缓存的数据
 */
public class MoveCityDataHolder {
    private EmissionEntity data;
    private  static final MoveCityDataHolder holder  = new MoveCityDataHolder();

    public EmissionEntity getData() {
        return data;
    }

    public void setData(EmissionEntity data) {
        this.data = data;
    }

    public static MoveCityDataHolder getInstance() {
        return holder;
    }
}
