/*
 * The current user's standing in the car community: how many cars they posted, avatar and
 * nickname, the share of members passed, rank with its description, action text and image, and
 * texts for sharing. It is read-only and Serializable so it can be passed between screens.
 */
package com.cynedor.app.main.discover.entity;

import java.io.Serializable;

/**
 * 我的车况圈（/deals/community 的 data）。
 */
public class MyConditionEntity implements Serializable {
    private int car_total; // 我发布的车源数
    private String avatar;
    private String nick_name;
    /**
     * Kept as a string, so it is shown as given rather than computed.
     */
    private String over; // 超过的圈友比例
    private int rank; // 排名
    private String rank_desc;
    private String rank_doing;
    private String rank_img;
    private String share_page;
    private String share_title;
    private String share_desc;
    private String share_img;

    public int getCar_total() {
        return car_total;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getOver() {
        return over;
    }

    public int getRank() {
        return rank;
    }

    public String getRank_desc() {
        return rank_desc;
    }

    public String getRank_doing() {
        return rank_doing;
    }

    public String getRank_img() {
        return rank_img;
    }

    public String getShare_page() {
        return share_page;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public String getShare_img() {
        return share_img;
    }
}
