package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stands in for infiniteindicator's ImageLoader (the infiniteindicator library can't be had here): shows a page's res (what Page was given: an
 * image address String or a drawable id Integer) in the page's ImageView.
 */
public interface ImageLoader {

    void load(Context context, ImageView targetView, Object res);
}
