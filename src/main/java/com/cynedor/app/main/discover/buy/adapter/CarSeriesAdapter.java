/*
 * Shows the cate_name of each CateList as a text row, using the same item_buy_list layout and
 * tv_item_name view as ListAdapter.
 */
package com.cynedor.app.main.discover.buy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.buy.entity.CateList;

import java.util.List;

/**
 * 车系列表
 */
public class CarSeriesAdapter extends BaseAdapter {
    private List<CateList> mList;
    private Context mContext;

    public CarSeriesAdapter(Context context, List<CateList> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the list shows no rows instead of failing.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_buy_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_name)).setText(mList.get(position).getCate_name());
        return convertView;
    }
}
