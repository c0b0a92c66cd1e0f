package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stands in for the Weibo SDK's AuthInfo (the Weibo SDK can't be had here): the app key, redirect address and scope of a
 * sign-in.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
