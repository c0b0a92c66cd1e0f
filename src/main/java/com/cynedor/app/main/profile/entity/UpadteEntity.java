/*
 * Read-only app-update record: it offers getters only, so nothing here changes version, code or
 * url after they are filled.
 */
package com.cynedor.app.main.profile.entity;

/**
 * 版本更新信息（/andriod_publishs 的 data）。
 */
public class UpadteEntity {
    private String version;
    private int code; // 版本号，大于本机 versionCode 时提示更新
    private String url; // 安装包下载地址

    public String getVersion() {
        return version;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
