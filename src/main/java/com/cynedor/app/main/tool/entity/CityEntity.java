/*
 * Serializable description of one city: a numeric id, name, plate prefix, engine and frame length
 * values, a support flag, pinyin spelling, a driving-license flag and an integer service fee, each
 * with a plain getter and setter.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;

public class CityEntity  implements Serializable {
    private int cityID;
    private String cityname;
    private String platePrefix;
    /**
     * Engine and frame lengths are kept as strings, so a caller that needs a number must parse
     * them and deal with null or non-numeric text.
     */
    private String engineLen;
    private String frameLen;
    private boolean isSupported;
    private String cityPinYin;
    /**
     * This flag is text, not a boolean, so callers compare its string value instead of testing it
     * directly.
     */
    private String isNeedDrivingLicense;
    /**
     * An int, so it reads as 0 when never set.
     */
    private int servicefee;

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public int getCityID() {
        return cityID;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public String getPlatePrefix() {
        return platePrefix;
    }

    public void setPlatePrefix(String platePrefix) {
        this.platePrefix = platePrefix;
    }

    public String getEngineLen() {
        return engineLen;
    }

    public void setEngineLen(String engineLen) {
        this.engineLen = engineLen;
    }

    public String getFrameLen() {
        return frameLen;
    }

    public void setFrameLen(String frameLen) {
        this.frameLen = frameLen;
    }

    public boolean isSupported() {
        return isSupported;
    }

    public void setIsSupported(boolean isSupported) {
        this.isSupported = isSupported;
    }

    public String getCityPinYin() {
        return cityPinYin;
    }

    public void setCityPinYin(String cityPinYin) {
        this.cityPinYin = cityPinYin;
    }

    public String getIsNeedDrivingLicense() {
        return isNeedDrivingLicense;
    }

    public void setIsNeedDrivingLicense(String isNeedDrivingLicense) {
        this.isNeedDrivingLicense = isNeedDrivingLicense;
    }

    public int getServicefee() {
        return servicefee;
    }

    public void setServicefee(int servicefee) {
        this.servicefee = servicefee;
    }

    /**
     * Every value except isSupported and servicefee is quoted. The int cityID is quoted too, so id
     * 12 prints as cityID='12'.
     */
    @Override
    public String toString() {
        return "CityEntity{" +
                "cityID='" + cityID + '\'' +
                ", cityname='" + cityname + '\'' +
                ", platePrefix='" + platePrefix + '\'' +
                ", engineLen='" + engineLen + '\'' +
                ", frameLen='" + frameLen + '\'' +
                ", isSupported=" + isSupported +
                ", cityPinYin='" + cityPinYin + '\'' +
                ", isNeedDrivingLicense='" + isNeedDrivingLicense + '\'' +
                ", servicefee=" + servicefee +
                '}';
    }
}
