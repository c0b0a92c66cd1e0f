/*
 * Grid adapter that writes each city name from a caller-supplied list into the tv_city_name view
 * of a caller-supplied layout. updata swaps the list without notifying, and a null list shows
 * nothing.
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
 * 关注城市的网格适配器，每格显示一个城市名。
 */
public class CityFavorAdapter extends BaseAdapter {

    private Context mContext;
    private int resource;
    private List<String> list;

    public CityFavorAdapter(Context context, int resource, List<String> list) {
        this.mContext = context;
        this.resource = resource;
        // Kept by reference, so later changes to the list show after notifyDataSetChanged.
        this.list = list;
    }

    /**
     * 只替换数据，由调用方notifyDataSetChanged
     */
    public void updata(List<String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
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
        TextView tvCity = (TextView) convertView.findViewById(R.id.tv_city_name);
        tvCity.setText(getItem(position));
        return convertView;
    }
}
