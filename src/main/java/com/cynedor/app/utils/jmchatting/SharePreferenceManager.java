/*
 * Keeps one static SharedPreferences, opened by init, and reads or writes a few chat values in it.
 * Every other method uses that handle, so init must run first or those methods throw
 * NullPointerException; writes use apply and are saved in the background.
 */
package com.cynedor.app.utils.jmchatting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天模块的本地缓存，App 启动时 init
 */
public class SharePreferenceManager {

    private static SharedPreferences sp;

    private static final String KEY_CACHED_USERNAME = "jchat_cached_username";
    private static final String KEY_CACHED_AVATAR_PATH = "jchat_cached_avatar_path";
    private static final String KEY_CACHED_FIX_PROFILE_FLAG = "fixProfileFlag";
    private static final String KEY_CACHED_NEW_FRIEND = "newFriend";

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setCachedUsername(String username) {
        sp.edit().putString(KEY_CACHED_USERNAME, username).apply();
    }

    public static void setCachedAvatarPath(String path) {
        sp.edit().putString(KEY_CACHED_AVATAR_PATH, path).apply();
    }

    public static void setCachedFixProfileFlag(boolean value) {
        sp.edit().putBoolean(KEY_CACHED_FIX_PROFILE_FLAG, value).apply();
    }

    /**
     * 未读的好友验证消息数
     */
    public static int getCachedNewFriendNum() {
        // Returns 0 when nothing was ever stored.
        return sp.getInt(KEY_CACHED_NEW_FRIEND, 0);
    }
}
