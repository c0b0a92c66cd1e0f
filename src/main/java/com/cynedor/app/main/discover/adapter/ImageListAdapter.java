/*
 * List adapter showing one car photo per row. Each bind loads the row's Photos URL through Picasso
 * into iv_car_photo of item_image_list, with loading and failure placeholders; a null list gives
 * an empty list.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.entity.Photos;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 车源详情页的图片列表，一行一张车源图片。
 */
public class ImageListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Photos> list;

    public ImageListAdapter(Context context, List<Photos> list) {
        this.mContext = context;
        // Kept by reference, so later changes to the list show after notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Photos getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_list, parent, false);
        }
        ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_car_photo);
        // Reused rows reload on each bind; Picasso replaces the earlier request for the same view.
        Picasso.with(mContext).load(getItem(position).getUrl()).placeholder(R.drawable.public_loading_pic)
                .error(R.drawable.public_fail_pic).into(ivPhoto);
        return convertView;
    }
}
