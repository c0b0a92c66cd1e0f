/*
 * Binds CitySortModel rows to a list, showing each row's name and, on the first row of each
 * initial letter only, a letter header above it. getView decides whether to show the header by
 * asking getPositionForSection for the first index whose sort letter starts with this row's
 * initial. updateListView swaps in a new list, such as a search result, and redraws. Headers land
 * on group starts only when rows sharing a letter are next to each other.
 */
package com.cynedor.app.main.tool.adapter;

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
 * 按拼音首字母排序的城市/省份列表，每组第一行显示首字母
 */
public class SortAdapter extends BaseAdapter {
    /**
     * Held by reference. It may be null, which getCount treats as an empty list.
     */
    private List<CitySortModel> list;
    private Context mContext;

    public SortAdapter(Context mContext, List<CitySortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 搜索过滤后更新列表
     */
    public void updateListView(List<CitySortModel> list) {
        // Replaces the reference without copying it. notifyDataSetChanged makes the list view call
        // getCount and getView again against the new data.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null guard. The list view calls it only for positions below
        // getCount.
        return list.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CitySortModel model = list.get(position);
        // 该组第一行显示首字母
        String letter = model.getSortLetters();
        // The header shows only when this row is the first with its letter. For example, with
        // letters A, A, B the lookups return 0, 0 and 2, so rows 0 and 2 get headers and row 1
        // hides its header. GONE also clears a header left on a recycled row.
        if (letter != null && position == getPositionForSection(letter.charAt(0))) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(letter);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(model.getName());
        return convertView;
    }

    /**
     * 首字母第一次出现的位置，没有时返回-1
     */
    public int getPositionForSection(int section) {
        // This is a linear scan on every call, so each getView costs time in proportion to the
        // list size.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // Null sort letters are skipped. Only the first character is compared, after
            // upper-casing, against section, which is a char code such as 'B' (66).
            if (sortStr != null && sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }
}
