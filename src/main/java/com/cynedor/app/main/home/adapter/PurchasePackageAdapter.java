/*
 * Grid adapter over package entities with one highlighted choice. currentChoiceIndex is set from
 * outside, and getView colours that row blue with white text and the rest gray. update swaps the
 * list reference the adapter holds, and getSelecteItem returns the entity at the choice index when
 * it is in range.
 */
package com.cynedor.app.main.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.home.entity.PurchasePackageEntity;

import java.util.ArrayList;

/**
 * 套餐列表，当前选中的一项高亮
 */
public class PurchasePackageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PurchasePackageEntity> purchasePackageEntities;
    /**
     * Defaults to 0, so the first item is selected as soon as a list is supplied.
     */
    private int currentChoiceIndex = 0;

    public PurchasePackageAdapter(Context context, ArrayList<PurchasePackageEntity> purchasePackageEntities) {
        this.context = context;
        this.purchasePackageEntities = purchasePackageEntities;
    }

    public void update(ArrayList<PurchasePackageEntity> purchasePackageEntities) {
        // The adapter keeps the passed list object itself, so later changes the caller makes to it
        // show up on the next redraw.
        this.purchasePackageEntities = purchasePackageEntities;
        notifyDataSetChanged();
    }

    public void setCurrentChoiceIndex(int currentChoiceIndex) {
        // The index is not range-checked here; getSelecteItem does that check when reading.
        this.currentChoiceIndex = currentChoiceIndex;
        notifyDataSetChanged();
    }

    /**
     * 当前选中的套餐，列表为空时为 null
     */
    public PurchasePackageEntity getSelecteItem() {
        if (currentChoiceIndex >= 0 && currentChoiceIndex < getCount()) {
            return purchasePackageEntities.get(currentChoiceIndex);
        }
        return null;
    }

    @Override
    public int getCount() {
        return purchasePackageEntities == null ? 0 : purchasePackageEntities.size();
    }

    @Override
    public PurchasePackageEntity getItem(int position) {
        return purchasePackageEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate only when no recycled row is given; the holder cached in the tag avoids repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_purchase_package, parent, false);
            holder = new ViewHolder();
            holder.quantity = (TextView) convertView.findViewById(R.id.package_item_quantity);
            holder.price = (TextView) convertView.findViewById(R.id.package_item_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PurchasePackageEntity entity = getItem(position);
        holder.quantity.setText(String.format(context.getString(R.string.package_item_quantity), entity.getQuantity()));
        holder.price.setText(String.format(context.getString(R.string.package_item_price), entity.getPrice()));
        // Colours are set in both branches because a recycled row may still carry the other state.
        boolean selected = position == currentChoiceIndex;
        convertView.setBackgroundColor(context.getResources().getColor(selected ? R.color.app_basic_blue : R.color.line_bg_gray_1));
        int textColor = context.getResources().getColor(selected ? R.color.white : R.color.text_gray_insurance);
        holder.quantity.setTextColor(textColor);
        holder.price.setTextColor(textColor);
        return convertView;
    }

    private static class ViewHolder {
        TextView quantity;
        TextView price;
    }
}
