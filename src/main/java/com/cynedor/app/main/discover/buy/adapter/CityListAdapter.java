/*
 * Lists NewCityList cities with a tick beside each one whose flag is set, so several can appear
 * selected at once. Selection lives in the city objects, not in the adapter. Callers change flags
 * and pass the list to updata to redraw.
 */
package com.cynedor.app.main.discover.buy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.entity.NewCityList;

import java.util.List;

/**
 * 城市列表（多选），选中的城市显示勾
 */
public class CityListAdapter extends BaseAdapter {
    private List<NewCityList> mList;
    private Context mContext;

    public CityListAdapter(Context context, List<NewCityList> list) {
        mContext = context;
        mList = list;
    }

    /**
     * 刷新选中状态
     */
    public void updata(List<NewCityList> list) {
        // Passing the same list object already held is enough: notifyDataSetChanged makes the list
        // rebind every visible row from the current flags.
        mList = list;
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city_list, parent, false);
            viewHolder.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name);
            viewHolder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NewCityList city = mList.get(position);
        viewHolder.tvCityName.setText(city.getCity_name());
        // Visibility is set both ways on every bind, since a recycled row may still show the tick
        // of its previous city.
        viewHolder.ivSelected.setVisibility(city.isFlag() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView tvCityName;
        ImageView ivSelected;
    }
}
