/*
 * Builds, without creating anything, the path avatar/<userName>.png under the app's private files
 * folder.
 */
package com.cynedor.app.utils.jmchatting;

import com.cynedor.app.App;

import java.io.File;

public class FileHelper {

    /**
     * 本地保存的用户头像路径
     */
    public static String getUserAvatarPath(String userName) {
        return App.getInstance().getFilesDir() + File.separator + "avatar" + File.separator + userName + ".png";
    }
}
