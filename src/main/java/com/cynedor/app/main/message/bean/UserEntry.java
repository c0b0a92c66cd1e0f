/*
 * LitePal-backed record of a chat account identified by username and appKey, with a static lookup
 * that returns the matching row.
 */
package com.cynedor.app.main.message.bean;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 本地保存的聊天账号（用户名 + appKey）。
 */
public class UserEntry extends DataSupport {
    private String username;
    private String appKey;

    /**
     * LitePal uses this no-argument constructor to build objects from query results.
     */
    public UserEntry() {
    }

    public UserEntry(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    /**
     * 查找本地保存的账号，没有时返回 null。
     */
    public static UserEntry getUser(String username, String appKey) {
        List<UserEntry> list = DataSupport.where("username = ? and appKey = ?", username, appKey).find(UserEntry.class);
        // If several rows match, the first one returned is used.
        return list.isEmpty() ? null : list.get(0);
    }
}
