/*
 * Read-only participant record holding phone and append_time as strings, with no setters.
 */
package com.cynedor.app.main.profile.entity;

/**
 * 众筹活动的参与者（/crowdfundings/crow_users 的 data）。
 */
public class ParticipantEntity {
    private String phone;
    private String append_time;

    public String getPhone() {
        return phone;
    }

    public String getAppend_time() {
        return append_time;
    }
}
