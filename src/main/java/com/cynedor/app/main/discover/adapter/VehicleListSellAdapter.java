/*
 * Binds SellCarEntity objects to item_onsell_list rows for a list of cars on sale, and opens
 * SaleCarDetailsActivity with the car's id when a row is tapped. update replaces the list and
 * redraws it, and getView reuses recycled rows through a ViewHolder kept in the row tag. The text
 * and image binding follow the same rules as SellerOnSellAdapter, except that this adapter shows
 * the seller role and adds a separator after the mileage. It also hides the tag group and the
 * warning icon on every row.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.activity.SaleCarDetailsActivity;
import com.cynedor.app.main.discover.entity.SellCarEntity;
import com.cynedor.app.utils.FlowLayout;
import com.cynedor.app.utils.Util;
import com.cunoraz.tagview.TagView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VehicleListSellAdapter extends BaseAdapter {

    private List<SellCarEntity> mList;

    private Context mContext;

    public VehicleListSellAdapter(Context context, List<SellCarEntity> data) {

        mList = data;

        mContext = context;
    }

    /**
     * Replaces the list by reference and redraws. A null list is allowed and shows no rows,
     * because getCount then returns 0.
     */
    public void update(List<SellCarEntity> carList) {
        this.mList = carList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Declared final so the click listener below can capture this row's entity.
        final SellCarEntity sellCarEntity = mList.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_onsell_list, null);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_sale_log);
            viewHolder.tvModel = (TextView) convertView.findViewById(R.id.tv_logo_name_sale);
            viewHolder.tvVintage = (TextView) convertView.findViewById(R.id.tv_year_sale);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_sale);
            viewHolder.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name_sale);
            viewHolder.tvRole = (TextView) convertView.findViewById(R.id.tv_role_sale);
            viewHolder.tvMile = (TextView) convertView.findViewById(R.id.tv_mile_sale);
            // Besides the fields shared with the plain sale list, this row looks up the tag group,
            // description and warning icon in the same layout.
            viewHolder.tagGroup = (TagView) convertView.findViewById(R.id.tag_group);
            viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            viewHolder.iv_warn_tag = (ImageView) convertView.findViewById(R.id.iv_warn_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //车图像
        if (sellCarEntity.getPhotos().size() != 0) {
            // The first photo is preferred, cropped to fill 125 by 90. With no photos, a non-empty
            // logo is loaded at 90 by 90, and otherwise the placeholder is set, so a recycled row
            // always gets a fresh image. getPhotos must not return null.
            Picasso.with(mContext)
                    .load(sellCarEntity.getPhotos().get(0).getUrl())
                    .placeholder(R.drawable.loading_pic_bg)
                    .error(R.drawable.loading_pic_bg)
                    .resize(125, 90)
                    .centerCrop()
                    .into(viewHolder.ivLogo);
        } else if (!Util.isStringNotNull(sellCarEntity.getLogo())) {
            viewHolder.ivLogo.setImageResource(R.drawable.loading_pic_bg);
        } else {
            Picasso.with(mContext)
                    .load(sellCarEntity.getLogo())
                    .placeholder(R.drawable.loading_pic_bg)
                    .error(R.drawable.loading_pic_bg)
                    .resize(90, 90)
                    .into(viewHolder.ivLogo);
        }

        viewHolder.tvModel.setText(sellCarEntity.getLong_name() + " " + sellCarEntity.getSale_name());

        viewHolder.tvVintage.setText(sellCarEntity.getCar_year() + "年|");

        // Price is given in units of ten thousand, so 12.5 shows as "12.5万".
        viewHolder.tvPrice.setText(sellCarEntity.getPrice() + "万");

        viewHolder.tvCityName.setText(sellCarEntity.getCity_name());
        // The role comes from the entity here, unlike the plain sale list, which blanks it.
        viewHolder.tvRole.setText(sellCarEntity.getRole());

        // A mileage of 3.2 shows as "3.2万公里|", ending with a separator after the
        // ten-thousand-kilometre figure.
        viewHolder.tvMile.setText(sellCarEntity.getMiles() + "万公里|");

        // getTips_array is passed to setTag, and then the group and the warning icon are hidden on
        // every bind. This resets any recycled row that had them showing.
        viewHolder.tagGroup.setTag(sellCarEntity.getTips_array());
        viewHolder.tagGroup.setVisibility(View.GONE);
        viewHolder.iv_warn_tag.setVisibility(View.GONE);
        // A fresh listener per bind opens the detail screen for this row's car, passing its id as
        // the id extra and starting it from mContext.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SaleCarDetailsActivity.class);
                intent.putExtra("id", sellCarEntity.getId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    List<String> data;

    /**
     * Caches a row's child views so that binding a recycled row skips the view lookups.
     */
    final static class ViewHolder {
        ImageView ivLogo;//车t头图像
        TextView tvModel;//车型
        TextView tvVintage;//车的年代
        TextView tvPrice;//车的价格
        TextView tvCityName;//城市
        TextView tvMile;//里程
        TextView tvRole;
        FlowLayout flowLayout;
        TagView tagGroup;
        TextView tvDescription;
        ImageView iv_warn_tag;
    }
    TextView textView;


}
