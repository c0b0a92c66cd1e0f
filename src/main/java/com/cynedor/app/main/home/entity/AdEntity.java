/*
 * Holds one ad's link, image, type, linked crowdfunding id, title and description behind getters
 * only; with no setters or constructor, the fields can only be filled reflectively, as by JSON
 * parsing or LitePal loading.
 */
package com.cynedor.app.main.home.entity;

import org.litepal.crud.DataSupport;

/**
 * 广告实体类：开屏广告和活动广告位（/open_ad、/adsenses 的 data），本地用 LitePal 缓存。
 */
public class AdEntity extends DataSupport {
    private String url; // 点击跳转的链接
    private String cover; // 广告图片
    private int type; // 1:众筹活动 2:网页
    private int crowdfunding_id;
    private String title;
    private String description;

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public int getType() {
        return type;
    }

    public int getCrowdfunding_id() {
        return crowdfunding_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
