/*
 * Read-only profile record with getters only, whose names keep the snake_case field names. Unset
 * int fields read as 0, so a missing today_sign counts as not signed in today and a missing unread
 * count as none; unset strings read as null.
 */
package com.cynedor.app.main.profile.entity;

/**
 * 用户资料（/users/show 的 data）。
 */
public class UserDataEntity {
    private String name;
    private String sex;
    private String phone;
    private String avatar_thumb_url;
    private int role_type;
    private String trader_role;
    private String invite_url;
    private int has_noread; // 未读消息数
    private int package_count;
    private int today_sign; // 1:今天已签到 0:未签到
    private int publish_total;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar_thumb_url() {
        return avatar_thumb_url;
    }

    public int getRole_type() {
        return role_type;
    }

    public String getTrader_role() {
        return trader_role;
    }

    public String getInvite_url() {
        return invite_url;
    }

    /**
     * Zero means either no unread messages or a value that was never set; the two cannot be told
     * apart here.
     */
    public int getHas_noread() {
        return has_noread;
    }

    public int getPackage_count() {
        return package_count;
    }

    public int getToday_sign() {
        return today_sign;
    }

    public int getPublish_total() {
        return publish_total;
    }
}
