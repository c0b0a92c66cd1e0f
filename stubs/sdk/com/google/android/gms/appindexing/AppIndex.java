package com.google.android.gms.appindexing;

/**
 * Stands in for Google Play services' AppIndex (gms appindexing can't be had here): the API the
 * screens add to their GoogleApiClient, which they never connect.
 */
public final class AppIndex {

    public static final Object API = new Object();
}
