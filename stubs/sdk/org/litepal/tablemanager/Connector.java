package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;

/**
 * Stands in for LitePal's Connector (not served by any registry here): opens the one database
 * file, "litepal.db". Tables are made on demand by DataSupport, one per entity class.
 */
public class Connector {

    private static SQLiteOpenHelper helper;

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(LitePal.getContext(), "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Called by LitePal.initialize: the next getDatabase opens the file for the new context. */
    public static synchronized void reset() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
    }
}
