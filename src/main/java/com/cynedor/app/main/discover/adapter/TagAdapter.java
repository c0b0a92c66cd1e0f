/*
 * Supplies one TextView per tag string to a parent layout, inflating item_tag and reusing a
 * recycled view when one is given.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.R;

import java.util.List;

/**
 * 标签云适配器：每个标签就是一个TextView，初始为未选中样式。
 * 调用方把TagCloudLayout的子View直接强转为TextView并改变其样式。
 */
public class TagAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;

    public TagAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            // The cast requires item_tag's root to be a TextView; passing parent with false gives
            // it the parent's layout params without attaching it.
            textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        // Only the text is reset here, so any style a caller applied to a recycled view stays on
        // it.
        textView.setText(getItem(position));
        return textView;
    }
}
