/*
 * Coupon id and integer discount, readable only through the two getters.
 */
package com.cynedor.app.main.home.entity;

/**
 * 优惠券（/coupons 的 data）。
 */
public class VoucherEntity {
    private int id;
    private int price; // 优惠金额

    public int getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }
}
