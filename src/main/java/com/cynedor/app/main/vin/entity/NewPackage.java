/*
 * Carries int counts for coupons, common, present, freeze and role, plus a common and a present
 * URL, as a Serializable bean with only getters and setters. Because it implements Serializable it
 * can be passed whole wherever Java serialization is used. It declares no serialVersionUID, so the
 * JVM derives one from the class shape, and any change to the fields changes that value.
 */
package com.cynedor.app.main.vin.entity;

import java.io.Serializable;

public class NewPackage implements Serializable {
    private int coupons;
    private String common_url;
    private String present_url;
    private int common;
    private int present;
    private int freeze;
    private int role;


    public int getCoupons() {
        return coupons;
    }

    public void setCoupons(int coupons) {
        this.coupons = coupons;
    }

    public String getCommon_url() {
        return common_url;
    }

    public void setCommon_url(String common_url) {
        this.common_url = common_url;
    }

    public String getPresent_url() {
        return present_url;
    }

    public void setPresent_url(String present_url) {
        this.present_url = present_url;
    }

    public int getCommon() {
        return common;
    }

    public void setCommon(int common) {
        this.common = common;
    }

    public int getPresent() {
        return present;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public int getFreeze() {
        return freeze;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
