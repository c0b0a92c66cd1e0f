/*
 * Resolves a view id from its resource name at runtime in the app's own package; an unknown name
 * gives 0.
 */
package com.cynedor.app.utils.jmchatting;

import android.content.Context;

/**
 * 按名字取资源 id
 */
public class IdHelper {

    public static int getViewID(Context context, String IDName) {
        return context.getResources().getIdentifier(IDName, "id", context.getPackageName());
    }
}
