/*
 * Binds a list of plain strings to text rows inflated from item_buy_list; AreaListAdapter reuses
 * it as is.
 */
package com.cynedor.app.main.discover.buy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.R;

import java.util.List;

/**
 * 文字选项列表（车龄、排放标准、期望价格）
 */
public class ListAdapter extends BaseAdapter {
    private List<String> mList;
    private Context mContext;

    public ListAdapter(List<String> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and getView still need a non-null list and an
        // index below this count.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new rows are inflated; recycled rows are just given the new text.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_buy_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_name)).setText(mList.get(position));
        return convertView;
    }
}
