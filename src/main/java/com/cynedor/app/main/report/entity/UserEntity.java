/*
 * Exposes getters only for its three URL fields, with no setters here. toString prints each field
 * as it stands, so one that was never set appears as null.
 */
package com.cynedor.app.main.report.entity;

import org.litepal.crud.DataSupport;

/**
 * 登录用户信息（登录、注册返回的 data），用 LitePal 存在本地。
 */
public class UserEntity extends DataSupport {
    private String invite_url;
    private String avatar_url;
    private String avatar_thumb_url;

    public String getInvite_url() {
        return invite_url;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getAvatar_thumb_url() {
        return avatar_thumb_url;
    }

    @Override
    public String toString() {
        return "UserEntity{invite_url=" + invite_url + ", avatar_url=" + avatar_url
                + ", avatar_thumb_url=" + avatar_thumb_url + "}";
    }
}
