/*
 * Read-only notification record with no setters; its fields are filled reflectively, and
 * created_at stays an unparsed string.
 */
package com.cynedor.app.main.profile.entity;

/**
 * 消息通知（/notifications 的 data）。
 */
public class NewsEntity {
    private int id;
    private String name;
    private String created_at;
    private String content;
    private int status; // 0:未读 1:已读

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }
}
