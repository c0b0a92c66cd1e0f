/*
 * Process-wide singleton that loads bitmaps from content URIs and keeps them in an LRU memory
 * cache keyed by the URI string; releaseCache empties that cache.
 */
package com.cynedor.app.main.message.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import java.io.InputStream;

/**
 * 本地图片加载（通讯录头像等），加载过的图片缓存在内存中，退出登录时释放
 */
public class NativeImageLoader {

    private static NativeImageLoader mInstance = new NativeImageLoader();

    private LruCache<String, Bitmap> mMemoryCache;

    private NativeImageLoader() {
        // 使用最大可用内存的1/8作为缓存
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // The limit is in KB to match sizeOf; for example, a 64 MB heap gives 65536 KB / 8 = 8192
        // KB.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each bitmap costs its byte count in KB: a 200×200 ARGB_8888 bitmap is 160000
                // bytes and counts as 156.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return mInstance;
    }

    /**
     * 按uri取本地图片，先查内存缓存，没有则从ContentResolver读取并缓存；读不到返回null
     */
    public Bitmap loadNativeImage(Context context, String uri) {
        Bitmap bitmap = mMemoryCache.get(uri);
        if (bitmap == null) {
            try {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only successful decodes are cached, so a URI that fails is read again on every call.
            if (bitmap != null) {
                mMemoryCache.put(uri, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 释放内存缓存
     */
    public void releaseCache() {
        mMemoryCache.evictAll();
    }
}
