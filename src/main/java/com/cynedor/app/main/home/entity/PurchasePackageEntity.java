package com.cynedor.app.main.home.entity;

import java.io.Serializable;

/**
 * 可购买的查询套餐（/package_list 的 data），作为 Serializable 放进 Intent 交给支付页。
 */
public class PurchasePackageEntity implements Serializable {
    private int id;
    private int quantity; // 套餐包含的查询次数
    private int price; // 套餐单价（元）

    public int getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getPrice() {
        return price;
    }
}
