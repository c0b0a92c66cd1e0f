/*
 * Shows AdEntity items as image-only rows. getView inflates favorable_item_layout when no recycled
 * view is given and keeps its ImageView in a ViewHolder tag. Each row's cover URL is loaded
 * through Picasso. update swaps in a new list and redraws.
 */
package com.cynedor.app.main.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cynedor.app.R;
import com.cynedor.app.main.home.entity.AdEntity;
import com.cynedor.app.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavorableAdapter extends BaseAdapter {
    public interface Callback {
        void click(View v);
    }

    private Context context;
    private List<AdEntity> adEntities;
    /**
     * Overwritten on each getView call, so it holds only the item bound most recently.
     */
    private AdEntity adEntity;

    public FavorableAdapter(Context context, List<AdEntity> adEntities) {
        this.adEntities = adEntities;
        this.context = context;
    }

    public void update(List<AdEntity> adEntities) {
        this.adEntities = adEntities;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The list is sized directly here, so it must be non-null whenever the list view asks for
        // a count.
        return adEntities.size();
    }

    @Override
    public AdEntity getItem(int position) {
        return adEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation happens only without a recycled view; reused rows take their ImageView from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.favorable_item_layout, null);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.activity_item_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        adEntity = adEntities.get(position);
        // With an empty cover no load starts, and the view is cleared of any earlier image.
        if (Util.isStringNotNull(adEntity.getCover())) {
            Picasso.with(context).load(adEntity.getCover()).into(viewHolder.iv_pic);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.iv_pic);
            viewHolder.iv_pic.setImageDrawable(null);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_pic;
    }
}
