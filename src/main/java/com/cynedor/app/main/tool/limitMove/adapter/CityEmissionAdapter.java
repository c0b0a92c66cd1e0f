/*
 * Shows a fixed list of City objects as rows, each with a city name next to its emission-standard
 * text. A row is inflated only when the list has no view to recycle. The holder kept in the view's
 * tag saves repeated findViewById lookups.
 */
package com.cynedor.app.main.tool.limitMove.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.tool.limitMove.enity.City;

import java.util.List;

/**
 * 描述:省内各城市的迁入排放标准
 */
public class CityEmissionAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<City> mList;

    public CityEmissionAdapter(Activity activity, List<City> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be attached before data is loaded.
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The inflater comes from the Activity passed in, so the rows use that Activity's
            // theme.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_city_emission, parent, false);
            viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_emission_city);
            viewHolder.tvStandard = (TextView) convertView.findViewById(R.id.tv_emission_standard);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both fields are rebound on every call, so recycled rows show only the current city.
        City city = mList.get(position);
        viewHolder.tvCity.setText(city.getCity());
        viewHolder.tvStandard.setText(city.getStandard());
        return convertView;
    }

    static class ViewHolder {
        TextView tvCity;
        TextView tvStandard;
    }
}
