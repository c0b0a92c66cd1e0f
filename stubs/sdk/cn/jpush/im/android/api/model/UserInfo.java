package cn.jpush.im.android.api.model;

import java.io.File;

/**
 * Stands in for JMessage's UserInfo (the JMessage chat SDK can't be had here): a chat account of
 * the in-memory JMessageClient.
 */
public class UserInfo {

    /** The profile fields updateMyInfo can write. */
    public enum Field {
        nickname
    }

    private final String userName;
    private final String appKey;
    private String nickname;

    /** Made by JMessageClient.register. */
    public UserInfo(String userName, String appKey) {
        this.userName = userName;
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** No avatar is ever downloaded here, so there is no avatar file. */
    public File getAvatarFile() {
        return null;
    }
}
