/*
 * Feeds a list view of provinces from a list of CitySortModel, one row per model. getView reuses
 * each row's ViewHolder and shows the letter header only on the row that getPositionForSection
 * reports as the first with that initial. It repaints both text color and background on every
 * bind. Callers swap data with updateListView and move the highlight with setNowSelectedIndex, and
 * both of these redraw the list.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.utils.CitySortModel;

import java.util.List;

/**
 * 省份列表适配器：按拼音首字母分组，组首显示字母；
 * 点中的省份高亮，已选了城市的省份(flag)用蓝色字标出。
 */
public class ProvinceSelectAdapter extends BaseAdapter {

    private Context mContext;
    private List<CitySortModel> list;
    /**
     * Position of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setNowSelectedIndex is called.
     */
    private int nowSelectedIndex = -1;

    public ProvinceSelectAdapter(Context context, List<CitySortModel> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * 数据改变时刷新列表
     */
    public void updateListView(List<CitySortModel> list) {
        // Keeps the caller's list object itself, so later changes the caller makes to it appear on
        // the next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 设置当前点中的省份
     */
    public void setNowSelectedIndex(int index) {
        this.nowSelectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public CitySortModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_province_select, null);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_province_letter);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_province_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CitySortModel model = list.get(position);
        // 该组第一个省份显示首字母
        String letters = model.getSortLetters();
        // Example: with sort letters A, A, B at positions 0 to 2, the scan returns 0 for A and 2
        // for B, so only rows 0 and 2 show a header; this relies on the list being grouped by
        // letter and on each letter string being null or non-empty.
        if (letters != null && position == getPositionForSection(letters.charAt(0))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(letters);
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(model.getName());
        // Both colors are set on every bind because a recycled row still carries the colors of the
        // item it showed before.
        holder.tvName.setTextColor(mContext.getResources().getColor(
                model.isFlag() ? R.color.app_basic_blue : R.color.text_gray_insurance));
        holder.tvName.setBackgroundColor(mContext.getResources().getColor(
                position == nowSelectedIndex ? R.color.tab_discover_gb : R.color.white));
        return convertView;
    }

    /**
     * 首字母第一次出现的位置，没有则返回-1
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, run once per bound row; stored letters are upper-cased before
        // being compared with section.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            if (sortStr != null && sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
    }
}
