/*
 * Pager adapter that creates one zoomable PhotoView per Photos entry, loads its URL with Picasso
 * and adds it full size to the container. destroyItem removes that same view, and isViewFromObject
 * works because each page's key is the view itself.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.entity.Photos;
import com.cynedor.app.main.discover.imageUtils.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 全屏看图的分页适配器，每页一张可双指缩放的车源图片。
 */
public class ImageAdapter extends PagerAdapter {

    private List<Photos> images;
    private Context mContext;

    public ImageAdapter(List<Photos> images, Context context) {
        this.images = images;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        Picasso.with(mContext).load(images.get(position).getUrl()).placeholder(R.drawable.loading_pic_bg)
                .error(R.drawable.fail_pic).into(photoView);
        // Match-parent so the image fills the page and PhotoView has the whole area to zoom in.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
