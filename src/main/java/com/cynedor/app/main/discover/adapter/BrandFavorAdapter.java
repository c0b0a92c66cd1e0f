/*
 * Grid adapter showing one logo per cell. Each bind loads the cell's URL through Picasso into the
 * iv_favor_brand_logo view inside the layout the caller supplies. updata swaps the list without
 * notifying, and a null list shows an empty grid.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cynedor.app.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 关注品牌的网格适配器，每格显示一个品牌logo。
 */
public class BrandFavorAdapter extends BaseAdapter {

    private Context mContext;
    private int resource;
    private ArrayList<String> logoList;

    /**
     * The layout passed as resource must hold an ImageView with id iv_favor_brand_logo, which
     * getView looks up in each cell.
     */
    public BrandFavorAdapter(Context context, int resource, ArrayList<String> logoList) {
        this.mContext = context;
        this.resource = resource;
        this.logoList = logoList;
    }

    /**
     * 只替换数据，由调用方notifyDataSetChanged
     */
    public void updata(ArrayList<String> logoList) {
        this.logoList = logoList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never reached.
        return logoList == null ? 0 : logoList.size();
    }

    @Override
    public String getItem(int position) {
        return logoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(resource, parent, false);
        }
        ImageView ivLogo = (ImageView) convertView.findViewById(R.id.iv_favor_brand_logo);
        // Reused cells are reloaded on each bind; Picasso replaces any earlier request for the
        // same view.
        Picasso.with(mContext).load(getItem(position)).placeholder(R.drawable.public_loading_pic)
                .error(R.drawable.public_fail_pic).into(ivLogo);
        return convertView;
    }
}
