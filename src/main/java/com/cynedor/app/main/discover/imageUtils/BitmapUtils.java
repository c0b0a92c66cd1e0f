/*
 * Decodes an image file in two passes: first only its bounds, then the pixels at a power-of-two
 * sample size that fits the requested size.
 */
package com.cynedor.app.main.discover.imageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需要的宽高缩小采样读取图片，避免大图占满内存。
 */
public class BitmapUtils {

    public static Bitmap decodeSampledBitmapFromFd(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static Bitmap getSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromFd(filePath, reqWidth, reqHeight);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: a 4000x3000 image with 1000x750 requested passes at 2 and at 4 but not at 8
        // (375 < 750), so 4 is used and about 1000x750 is decoded.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
