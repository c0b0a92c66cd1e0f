/*
 * Binds a letter-grouped list of CitySortModel brands to rows that hold an optional letter header,
 * a logo and a name. Each row keeps its views in a ViewHolder. The header appears only on the
 * first row of its letter, as found by getPositionForSection. The logo is loaded with Picasso, or
 * replaced by the placeholder when there is no URL.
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
import com.cynedor.app.utils.CitySortModel;
import com.cynedor.app.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 按拼音首字母分组的汽车品牌列表，每组第一行显示字母
 */
public class BrandNewAdapter extends BaseAdapter {
    private List<CitySortModel> mList;
    private Context mContext;

    public BrandNewAdapter(Context context, List<CitySortModel> list) {
        mContext = context;
        mList = list;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_brand_new, parent, false);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.tv_catalog);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_brand_logo);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_brand_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CitySortModel model = mList.get(position);
        // 该组的第一个品牌显示首字母
        String letters = model.getSortLetters();
        // Example: letters A, B, B at positions 0 to 2 give headers on rows 0 and 1 only; the list
        // must be grouped by letter and each letter string must be null or non-empty.
        if (letters != null && position == getPositionForSection(letters.charAt(0))) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(letters);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(model.getName());
        if (Util.isStringNotNull(model.getLogoUrl())) {
            // The same drawable is used while loading and on failure, so a failed load looks the
            // same as a missing logo.
            Picasso.with(mContext)
                    .load(model.getLogoUrl())
                    .placeholder(R.drawable.loading_pic_bg)
                    .error(R.drawable.loading_pic_bg)
                    .into(viewHolder.ivLogo);
        } else {
            // Needed for recycled rows: without it, a row with no logo URL would keep the image of
            // the brand it last showed.
            viewHolder.ivLogo.setImageResource(R.drawable.loading_pic_bg);
        }
        return convertView;
    }

    /**
     * 首字母为 section 的第一个品牌的位置，没有时返回 -1
     */
    public int getPositionForSection(int section) {
        // Returns the first index whose letters, upper-cased, start with section, scanning from
        // the top; it runs once per bound row.
        for (int i = 0; i < getCount(); i++) {
            String letters = mList.get(i).getSortLetters();
            if (letters != null && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView tvLetter;
        ImageView ivLogo;
        TextView tvName;
    }
}
