package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stands in for the Weibo SDK's Oauth2AccessToken (the Weibo SDK can't be had here): a sign-in token with its user id and the
 * time it expires (milliseconds since 1970). Valid while it has a token and has not expired.
 */
public class Oauth2AccessToken {

    private String token = "";
    private String uid = "";
    private long expiresTime;

    /** Reads access_token, uid and expires_in (seconds from now) from a sign-in answer. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (bundle != null) {
            t.setToken(bundle.getString("access_token", ""));
            t.setUid(bundle.getString("uid", ""));
            String expiresIn = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
            }
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
