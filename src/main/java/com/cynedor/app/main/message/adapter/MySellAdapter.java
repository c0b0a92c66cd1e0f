/*
 * Lists the user's cars on sale in a ListView, one row per SaleInfoBean, showing a picture, name,
 * year, price, city and mileage. Tapping a row highlights it and opens a two-button dialog.
 * Confirming puts that row's bean in an Intent, hands it back as the hosting MySellActivity's
 * result and closes the activity. Cancelling restores the row's white background. The Context
 * passed in must be that MySellActivity, because the dialog code casts it.
 */
package com.cynedor.app.main.message.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.entity.Photos;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.main.message.activity.MySellActivity;
import com.cynedor.app.utils.FlowLayout;
import com.cynedor.app.utils.Util;
import com.cynedor.app.utils.jmchatting.DialogCreator;
import com.cynedor.app.utils.jmchatting.IdHelper;
import com.cunoraz.tagview.TagView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class MySellAdapter extends BaseAdapter {
    List<String> data;
    /**
     * Index of the last tapped row, -1 until a row is tapped.
     */
    int tag = -1;
    private List<SaleInfoBean> mList;
    private Context mContext;
    private Dialog mDialog;
    /**
     * Reassigned on every getView call to the bean being bound, and read straight after.
     */
    SaleInfoBean sellCarEntity;
    TextView textView;

    public MySellAdapter(Context mContext, List<SaleInfoBean> sellCarEntity) {
        this.mList = sellCarEntity;
        this.mContext = mContext;
    }

    /**
     * Swaps in the new list reference, without copying its entries, and asks the ListView to
     * rebind the visible rows.
     */
    public void update(List<SaleInfoBean> sellCarEntity) {
        this.mList = sellCarEntity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem and getView still index mList directly.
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
        ViewHolder viewHolder;
        sellCarEntity = mList.get(position);
        // Only new rows inflate the layout and look up their children. Recycled rows reuse the
        // ViewHolder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_onsell_list, null);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_sale_log);
            viewHolder.tvModel = (TextView) convertView.findViewById(R.id.tv_logo_name_sale);
            viewHolder.tvVintage = (TextView) convertView.findViewById(R.id.tv_year_sale);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_sale);
            viewHolder.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name_sale);
            viewHolder.tvRole = (TextView) convertView.findViewById(R.id.tv_role_sale);
            viewHolder.tvMile= (TextView) convertView.findViewById(R.id.tv_mile_sale);
            viewHolder.tagGroup = (TagView) convertView.findViewById(R.id.tag_group);
            viewHolder.my_list_sell= (LinearLayout) convertView.findViewById(R.id.my_list_sell);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The picture falls through three cases. The first photo URL is used, cropped to 125x90.
        // Otherwise the logo URL is used, resized to 90x90. Otherwise the placeholder drawable is
        // shown. getPhotos() must not return null here.
        if (sellCarEntity.getPhotos().size() != 0) {
            Picasso.with(mContext).load(((Photos) sellCarEntity.getPhotos().get(0)).getUrl()).placeholder(R.drawable.loading_pic_bg).error(R.drawable.loading_pic_bg).resize(125, 90).centerCrop().into(viewHolder.ivLogo);
        } else if (Util.isStringNotNull(sellCarEntity.getLogo())) {
            Picasso.with(mContext).load(sellCarEntity.getLogo()).placeholder(R.drawable.loading_pic_bg).error(R.drawable.loading_pic_bg).resize(90, 90).into(viewHolder.ivLogo);
        } else {
            viewHolder.ivLogo.setImageResource(R.drawable.loading_pic_bg);
        }
        viewHolder.tvModel.setText(mList.get(position).getLong_name() + " " + sellCarEntity.getSale_name());
        // The year gets the 年 suffix and a trailing separator bar. Price and mileage get the 万
        // unit suffix, so a price of 12.5 shows as 12.5万.
        viewHolder.tvVintage.setText(sellCarEntity.getCar_year() + "年" + "|");
        viewHolder.tvPrice.setText(sellCarEntity.getPrice() + "万");
        viewHolder.tvCityName.setText(sellCarEntity.getCity_name());
        // The role text is always cleared, so a recycled row never keeps an earlier value.
        viewHolder.tvRole.setText("");
        viewHolder.tvMile.setText(sellCarEntity.getMiles() + "万公里");
        // The anonymous click listener can only capture a final local, so the holder is copied
        // into one.
        final ViewHolder finalViewHolder = viewHolder;
        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tag = position;
                if (position == tag) {
                    finalViewHolder.my_list_sell.setBackground(mContext.getResources().getDrawable(R.drawable.shape_report_select_bg));
                } else {
                    finalViewHolder.my_list_sell.setBackground(mContext.getResources().getDrawable(R.color.white));
                }
                sendReportDialog(position, finalViewHolder.my_list_sell);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so rebinding does not search the layout again.
     */
    final static class ViewHolder {
        ImageView ivLogo;
        TextView tvModel;
        TextView tvVintage;
        TextView tvPrice;
        TextView tvCityName;
        TextView tvRole;
        TextView tvMile;
        TagView tagGroup;
        FlowLayout flowLayout;
        LinearLayout lv_tag;
        LinearLayout my_list_sell;
    }

    /**
     * Builds a fresh dialog on every call and overwrites mDialog, so the listener dismisses the
     * dialog shown last. linearLayout is the tapped row, un-highlighted on cancel.
     */
    private void sendReportDialog(final int position, final LinearLayout linearLayout) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button is recognised by an id resource looked up by name. Any other
                // button counts as confirm.
                if (v.getId() == IdHelper.getViewID(mContext, "jmui_cancel_btn")) {
                    mDialog.dismiss();
                    linearLayout.setBackground(mContext.getResources().getDrawable(R.color.white));
                } else {
                    mDialog.dismiss();
                    Intent i = new Intent();
                    // The bean is cast to Serializable for putExtra, so SaleInfoBean must
                    // implement it or the cast throws at runtime.
                    i.putExtra("onSellReport", (Serializable) mList.get(position));
                    ((MySellActivity) mContext).setResult(316, i);
                    ((MySellActivity) mContext).finish();
                }
            }
        };
        // The positive label confirms and the negative cancels. The prompt asks whether to add the
        // car's details to the current chat.
        mDialog = DialogCreator.createButtonDialog(mContext, "确定", "取消", "将车辆信息加入当前聊天中？", listener);
        DisplayMetrics dm = new DisplayMetrics();
        ((MySellActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mWidth = dm.widthPixels;
        // The dialog width is 80% of the screen width, so 1080 px gives 864 px. The height wraps
        // its content.
        mDialog.getWindow().setLayout((int) (0.8 * mWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

}
