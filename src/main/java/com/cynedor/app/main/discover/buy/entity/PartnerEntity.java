/*
 * Read-only partner record with a company name and a phone number, both as text.
 */
package com.cynedor.app.main.discover.buy.entity;

/**
 * 合作商家（/deals/partners 的 data）。
 */
public class PartnerEntity {
    private String company;
    private String phone;

    public String getCompany() {
        return company;
    }

    public String getPhone() {
        return phone;
    }
}
