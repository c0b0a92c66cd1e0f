/*
 * Read-only record of a crowdfunding activity with no setters or constructors, so its fields are
 * filled reflectively, by JSON parsing or a LitePal query, and read through getters. The field
 * names are snake case, and renaming one changes the key or column it maps to.
 */
package com.cynedor.app.main.profile.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 活动（众筹）实体类（/crowdfundings 的 data），本地用 LitePal 缓存，也作为 Serializable 放进 Intent。
 */
public class ActivityEntity extends DataSupport implements Serializable {
    private int id;
    private int active_type; // 1:众筹
    private int status;
    private int join_count; // 已参与人数
    /**
     * Together with join_count this gives progress; for example, 30 joined out of 50 is 60%.
     */
    private int participant; // 总人数
    private String url;
    private String cover_url;
    private String winner_phone;

    public int getId() {
        return id;
    }

    public int getActive_type() {
        return active_type;
    }

    public int getStatus() {
        return status;
    }

    public int getJoin_count() {
        return join_count;
    }

    public int getParticipant() {
        return participant;
    }

    public String getUrl() {
        return url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getWinner_phone() {
        return winner_phone;
    }
}
