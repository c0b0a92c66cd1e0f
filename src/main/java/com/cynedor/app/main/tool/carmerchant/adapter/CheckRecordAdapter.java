/*
 * Binds a list of ReportEntity records to item_member_check_record rows that show a brand logo,
 * creation time, series and VIN. update swaps in a whole new list and tells the attached view to
 * redraw. Tapping a row opens WebActivity with that record's report URL and an isReport flag of
 * true.
 */
package com.cynedor.app.main.tool.carmerchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CheckRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<ReportEntity> mList;
    private String report_url;

    public CheckRecordAdapter(Context context, List<ReportEntity> list) {
        this.mContext = context;
        mList = list;
    }
    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to it
     * appear on the next redraw. notifyDataSetChanged makes the view query getCount and getView
     * again.
     */
    public void update(List<ReportEntity> reportEntity){
        this.mList =reportEntity;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout once and caches its four views in a ViewHolder tag. A
        // recycled row reuses that tag, so each field below must be set again to overwrite the
        // record it showed before.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_member_check_record, null);
            viewHolder.checkSymbol = (ImageView) convertView.findViewById(R.id.iv_car_symbol);
            viewHolder.checkTime = (TextView) convertView.findViewById(R.id.member_check_time);
            viewHolder.checkType = (TextView) convertView.findViewById(R.id.tv_check_type);
            viewHolder.checkVin = (TextView) convertView.findViewById(R.id.tv_check_vin);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ReportEntity reportEntity = mList.get(position);
        if (reportEntity != null) {
            if (Util.isStringNotNull(reportEntity.getLogo_thumb_url())) {
                // Picasso loads the thumbnail asynchronously and scales it to 100 by 100 pixels
                // before placing it in the ImageView.
                Picasso.with(mContext).load(reportEntity.getLogo_thumb_url()).resize(100, 100).into(viewHolder.checkSymbol);
            } else {
                // Clearing the image stops a recycled row from showing the logo of the record it
                // last displayed.
                viewHolder.checkSymbol.setImageDrawable(null);
            }
            viewHolder.checkTime.setText(reportEntity.getCreated_at());
            viewHolder.checkType.setText(reportEntity.getSeries());
            viewHolder.checkVin.setText(reportEntity.getVIN());
            // The listener is replaced on every bind and captures this position's entity, so a
            // recycled row opens the right report.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", reportEntity.getReport_url());
                    intent.putExtra("isReport",true);
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView checkSymbol;
        TextView checkTime;
        TextView checkType;
        TextView checkVin;
    }
}
