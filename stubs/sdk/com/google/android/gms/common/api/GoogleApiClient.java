package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stands in for Google Play services' GoogleApiClient (gms can't be had here): a client that is
 * built and never connected.
 */
public class GoogleApiClient {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
