/*
 * Turns each list string into a TextView tag with density-scaled padding and a grey rounded
 * outline, reusing a TextView convertView when given.
 */
package com.fyales.tagcloud.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Stands in for fyales tagcloud's TagBaseAdapter (the library can't be had here): each string is
 * one tag, a TextView in a rounded grey outline.
 */
public class TagBaseAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> list;

    public TagBaseAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (6 * density);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable box = new GradientDrawable();
        box.setStroke((int) density, Color.GRAY);
        box.setCornerRadius(4 * density);
        view.setBackground(box);
        view.setText(list.get(position));
        return view;
    }
}
