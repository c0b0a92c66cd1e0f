/*
 * Lists provinces, each row showing the province name and its cities joined into one line. The
 * inflater is taken from the hosting Fragment's activity. Rows are recycled through a ViewHolder
 * in the view's tag. The list is held by reference and never replaced here.
 */
package com.cynedor.app.main.tool.limitMove.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.tool.limitMove.enity.City;
import com.cynedor.app.main.tool.limitMove.enity.ProvincesEnity;

import java.util.List;

/**
 * 描述:某一排放标准下的省份及其城市
 */
public class EmissionSdAdapter extends BaseAdapter {
    private Fragment mFragment;
    private List<ProvincesEnity> mList;

    public EmissionSdAdapter(Fragment fragment, List<ProvincesEnity> list) {
        this.mFragment = fragment;
        this.mList = list;
    }

    @Override
    public int getCount() {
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
            // getActivity() is called only when inflating a new row. Recycled rows skip it.
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_emission_sd, parent, false);
            viewHolder.tvProvince = (TextView) convertView.findViewById(R.id.tv_emission_province);
            viewHolder.tvCities = (TextView) convertView.findViewById(R.id.tv_emission_cities);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProvincesEnity provincesEnity = mList.get(position);
        viewHolder.tvProvince.setText(provincesEnity.getProvinces());
        // 城市用顿号隔开
        StringBuilder cities = new StringBuilder();
        // A null city list leaves the builder empty, so the row shows blank cities.
        if (provincesEnity.getCityList() != null) {
            for (City city : provincesEnity.getCityList()) {
                // The separator goes before every city except the first. For example, cities A, B
                // and C become "A、B、C", and a single city appears with no separator.
                if (cities.length() > 0) {
                    cities.append("、");
                }
                cities.append(city.getCity());
            }
        }
        // The text is set even when it is empty, so a recycled row never keeps the previous
        // province's cities.
        viewHolder.tvCities.setText(cities.toString());
        return convertView;
    }

    static class ViewHolder {
        TextView tvProvince;
        TextView tvCities;
    }
}
