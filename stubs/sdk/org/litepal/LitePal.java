package org.litepal;

import android.content.Context;

import org.litepal.tablemanager.Connector;

/**
 * Stands in for LitePal's entry point (org.litepal.LitePal, not served by any registry here).
 * The Application calls {@link #initialize(Context)} once in onCreate, before any entity is used.
 */
public class LitePal {

    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        Connector.reset();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        return context;
    }
}
