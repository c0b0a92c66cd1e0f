/*
 * Carries one photo between screens. The Parcel order is url, imagePath, then bitmap, and the
 * reading constructor takes them back in that same order.
 */
package com.cynedor.app.main.discover.imageUtils;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的一张车源照片：网络地址（已上传的照片）、本地路径和缩略图。
 * 经 Intent 传递（Parcelable），也经 Gson 存进 SharedPreferences（Bitmap 不存）。
 */
public class ImageItem implements Parcelable {
    private String url;
    private String imagePath;
    private transient Bitmap bitmap;

    public ImageItem() {
    }

    protected ImageItem(Parcel in) {
        url = in.readString();
        imagePath = in.readString();
        // Must stay in step with writeToParcel; reading the fields in another order would mix up
        // url and imagePath.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int describeContents() {
        // Zero: nothing in the parcel holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(imagePath);
        dest.writeParcelable(bitmap, flags);
    }

    /**
     * Android uses this static CREATOR to rebuild items, and arrays of them, from a Parcel.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
