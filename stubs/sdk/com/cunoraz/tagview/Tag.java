package com.cunoraz.tagview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Stands in for cunoraz TagView's Tag (the library can't be had here): one tag of a TagView and
 * how it looks. background, when set, is used in place of a rounded layoutColor box.
 */
public class Tag {

    public String text;
    public float radius = 10f;
    public Drawable background;
    public int layoutColor = Color.LTGRAY;
    public int tagTextColor = Color.BLACK;
    public int deleteIndicatorColor = Color.GRAY;
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
