/*
 * Shows a list of coupons, each row with the coupon's name and its end date. The list can be
 * swapped through update(). The row layout is inflated once per view, and its two TextViews are
 * cached in a ViewHolder for reuse. The type passed to the constructor is stored in a field.
 */
package com.cynedor.app.main.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.CouponEntity;

import java.util.ArrayList;

public class PackageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CouponEntity> couponEntities;
    private CouponEntity couponEntity;
    private int type = 0;

    public PackageAdapter(Context context, ArrayList<CouponEntity> couponEntities, int type) {
        this.context = context;
        this.couponEntities = couponEntities;
        this.type = type;

    }

    /**
     * Replaces the list reference and redraws. The rows read from the new list from then on.
     */
    public void update(ArrayList<CouponEntity> couponEntities) {

        this.couponEntities = couponEntities;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return couponEntities.size();
    }

    @Override
    public CouponEntity getItem(int position) {
        return couponEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.unused_package_item_layout, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.coupon_name);
            viewHolder.useful_life = (TextView) convertView.findViewById(R.id.useful_life);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The shared field is overwritten on each bind. The name and end date are set on every
        // bind, so a recycled row shows nothing left over from the coupon it showed before.
        couponEntity = getItem(position);
        viewHolder.name.setText(couponEntity.getName());

        viewHolder.useful_life.setText(couponEntity.getEnd_date());

        return convertView;
    }


    class ViewHolder {

        TextView name;
        TextView useful_life;

    }
}
