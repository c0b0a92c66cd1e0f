/*
 * One car photo, holding only its URL; Serializable along with the rest of a listing.
 */
package com.cynedor.app.main.discover.entity;

import java.io.Serializable;

/**
 * 车辆照片。
 */
public class Photos implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
