/*
 * Lets the carousel library's ImageLoader fetch images through Picasso, loading a String as a path
 * or address and an Integer as a drawable resource; any other type leaves the target view
 * untouched.
 */
package com.cynedor.app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cn.lightsky.infiniteindicator.ImageLoader;

/**
 * 轮播图用 Picasso 加载：res 为图片地址（String）或图片资源 id（Integer）
 */
public class PicassoLoader implements ImageLoader {

    @Override
    public void load(Context context, ImageView targetView, Object res) {
        if (res instanceof String) {
            Picasso.with(context).load((String) res).into(targetView);
        } else if (res instanceof Integer) {
            Picasso.with(context).load((Integer) res).into(targetView);
        }
    }
}
