/*
 * Binds SellCarEntity objects to item_onsell_list rows that show a picture, model name, year,
 * price, city and mileage for cars on sale. update replaces the list and redraws it, and getView
 * reuses recycled rows through a ViewHolder kept in the row tag. Rows get no click handling here.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.entity.SellCarEntity;
import com.cynedor.app.utils.FlowLayout;
import com.cynedor.app.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SellerOnSellAdapter extends BaseAdapter {

    private List<SellCarEntity> mList;

    private Context mContext;

    public SellerOnSellAdapter(Context context, List<SellCarEntity> data) {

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
    public View getView(int position, View convertView, ViewGroup parent) {
        final SellCarEntity carEntity = mList.get(position);
        ViewHolder viewHolder;
        // Child views are looked up only when a row is inflated. Recycled rows take them from the
        // tag.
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
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //车图像
        if (carEntity.getPhotos().size()!=0){
            // The first photo is used if there is one, cropped to fill 125 by 90. With no photos,
            // a non-empty logo is loaded at 90 by 90; otherwise the placeholder is set directly.
            // Every branch sets an image, so a recycled row never keeps the previous car's
            // picture. getPhotos must not return null.
            Picasso.with(mContext)
                    .load(carEntity.getPhotos().get(0).getUrl())
                    .placeholder(R.drawable.loading_pic_bg)
                    .error(R.drawable.loading_pic_bg)
                    .resize(125, 90)
                    .centerCrop()
                    .into(viewHolder.ivLogo);
        }else if (!Util.isStringNotNull(carEntity.getLogo())){
            viewHolder.ivLogo.setImageResource(R.drawable.loading_pic_bg);
        } else{
            Picasso.with(mContext)
                    .load(carEntity.getLogo())
                    .placeholder(R.drawable.loading_pic_bg)
                    .error(R.drawable.loading_pic_bg)
                    .resize(90, 90)
                    .into(viewHolder.ivLogo);
        }

        // The model text joins long_name and sale_name with one space.
        viewHolder.tvModel.setText(carEntity.getLong_name() + " " + carEntity.getSale_name());

        // For example, a car_year of 2015 shows as "2015年|", with the bar separating it from the
        // mileage.
        viewHolder.tvVintage.setText(carEntity.getCar_year() + "年|");

        // Price is given in units of ten thousand, so a price of 12.5 shows as "12.5万".
        viewHolder.tvPrice.setText(carEntity.getPrice() + "万");

        viewHolder.tvCityName.setText(carEntity.getCity_name());
        // The role text is blanked on every bind.
        viewHolder.tvRole.setText("");

        // Mileage is also given in ten-thousand kilometres, so 3.2 shows as "3.2万公里".
        viewHolder.tvMile.setText(carEntity.getMiles() + "万公里");

        return convertView;
    }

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
        LinearLayout lv_tag;//标签
        TextView tvRole;
        FlowLayout flowLayout;
    }
    TextView textView;

}
