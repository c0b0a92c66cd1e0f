/*
 * Read-only coupon record holding a name and an end date, both kept as the strings received.
 */
package com.cynedor.app.main.profile.entity;

/**
 * 优惠券（/coupons 的 data）。
 */
public class CouponEntity {
    private String name;
    private String end_date;

    public String getName() {
        return name;
    }

    public String getEnd_date() {
        return end_date;
    }
}
