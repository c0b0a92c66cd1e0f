package com.cynedor.app.main.profile.entity;

/**
 * 我的套餐（/my_packages 的 data）。
 */
public class PackageEntity {
}
