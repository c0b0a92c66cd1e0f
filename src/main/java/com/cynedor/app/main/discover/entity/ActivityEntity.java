/*
 * Read-only snapshot of the shared-car activity: running totals as ints, whether the current user
 * has joined, and the texts and page used for sharing. It is Serializable so it can be passed
 * between screens.
 */
package com.cynedor.app.main.discover.entity;

import java.io.Serializable;

/**
 * 车况圈活动数据（/deals/activity 的 data）。
 */
public class ActivityEntity implements Serializable {
    private int total; // 累积共享车源
    private int days; // 天数
    private int users; // 人数
    private int publish; // 发布数
    private int today; // 今日新增
    private boolean my_number; // 我是否已加入
    private String share_title;
    private String share_desc;
    private String share_image;
    private String share_page;

    public boolean isMy_number() {
        return my_number;
    }

    /**
     * Returns the same flag as isMy_number; both getters exist side by side.
     */
    public boolean getMy_number() {
        return my_number;
    }

    public int getTotal() {
        return total;
    }

    public int getDays() {
        return days;
    }

    public int getUsers() {
        return users;
    }

    public int getPublish() {
        return publish;
    }

    public int getToday() {
        return today;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public String getShare_image() {
        return share_image;
    }

    public String getShare_page() {
        return share_page;
    }
}
