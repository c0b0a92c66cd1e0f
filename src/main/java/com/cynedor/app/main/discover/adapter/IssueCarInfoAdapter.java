/*
 * Binds a list of ReportEntity objects to item_report rows, showing each car's VIN, series and
 * brand logo. Rows whose report was already published also get a published marker and an overlay.
 * Callers replace the data through update, which redraws the list, and getView reuses recycled
 * rows through a ViewHolder kept in the row tag. Tapping an unpublished row opens
 * IssueCarInfoActivity for a result, so the adapter must be built with an IssueCarEnterActivity as
 * its context. Every tap, published or not, also records an analytics count event tagged with the
 * user name.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.activity.IssueCarEnterActivity;
import com.cynedor.app.main.discover.activity.IssueCarInfoActivity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.Util;
import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

public class IssueCarInfoAdapter extends BaseAdapter {
    private List<ReportEntity> reportEntities;
    private Context mContext;

    public IssueCarInfoAdapter(Context context, List<ReportEntity> reportEntities) {
        mContext = context;
        this.reportEntities = reportEntities;
    }

    /**
     * Replaces the backing list by reference and asks the list view to redraw. A null list is
     * allowed and shows no rows, because getCount then returns 0.
     */
    public void update(List<ReportEntity> carList) {
        this.reportEntities = carList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reportEntities == null ? 0 : reportEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return reportEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;

            // A null entry skips all of the binding below, so the row is returned as it was
            // inflated or recycled.
            final ReportEntity reportEntity = reportEntities.get(position);

            // Only a newly inflated row looks up its child views. The holder is stored as the row
            // tag so a recycled row gets them back through getTag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report, null);
                viewHolder.iv_published_report = (ImageView) convertView.findViewById(R.id.iv_published_report);
                viewHolder.report_model_number = (TextView) convertView.findViewById(R.id.report_model_number);
                viewHolder.tv_vin_number = (TextView) convertView.findViewById(R.id.tv_vin_number);
                viewHolder.iv_brand_logo = (ImageView) convertView.findViewById(R.id.iv_brand_logo);
                viewHolder.tv_masking_view = (TextView) convertView.findViewById(R.id.tv_masking_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (reportEntity != null) {
                viewHolder.tv_vin_number.setText(reportEntity.getVIN());
                viewHolder.report_model_number.setText(reportEntity.getSeries());
                //是否已经发放过报告
                if (reportEntity.getIs_published() == 0) {
                    // Both markers are set in each branch because a recycled row may still show
                    // the other state.
                    viewHolder.iv_published_report.setVisibility(View.GONE);
                    viewHolder.tv_masking_view.setVisibility(View.GONE);
                } else {
                    viewHolder.iv_published_report.setVisibility(View.VISIBLE);
                    viewHolder.tv_masking_view.setVisibility(View.VISIBLE);
                }

                // A new listener is attached on every bind so that it captures this position's
                // entity, replacing the one a recycled row held.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reportEntity.getIs_published() == 0) {
                            // Only unpublished reports open the detail screen. The result returns
                            // to IssueCarEnterActivity with request code 317, and the cast below
                            // throws ClassCastException for any other context.
                            Intent intent = new Intent(mContext, IssueCarInfoActivity.class);
                            if (Util.isStringNotNull(reportEntity.getLogo_thumb_url())) {
                                intent.putExtra("logoUrl", reportEntity.getLogo_thumb_url());
                            }
                            // logoUrl is added only when non-empty, so the receiving activity may
                            // find it absent. Note that apply_id carries getReport_id while
                            // report_id carries getMyReport.
                            intent.putExtra("VIN", reportEntity.getVIN());
                            intent.putExtra("series", reportEntity.getSeries());
                            intent.putExtra("apply_id", reportEntity.getReport_id());
                            intent.putExtra("report_id", reportEntity.getMyReport());
                            Log.e("love", "" + reportEntity.getReport_id());
                            ((IssueCarEnterActivity) mContext).startActivityForResult(intent, 317);
                        }
                        // The event is sent on every tap, with user set to the stored user name or
                        // to unLogin when that name is empty.
                        CountEvent cEvent = new CountEvent("car_reporting_item");
                        if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                            cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                        } else {
                            cEvent.addKeyValue("user", "unLogin");
                        }
                        JAnalyticsInterface.onEvent(mContext,cEvent);
                    }
                });

                // Clearing the drawable when there is no logo keeps a recycled row from showing
                // the previous car's logo. Picasso loads the logo resized to 100 by 100 pixels.
                if (Util.isStringNotNull(reportEntity.getLogo_thumb_url())) {

                    Picasso.with(mContext).load(reportEntity.getLogo_thumb_url())
                            .resize(100, 100).into(viewHolder.iv_brand_logo);

                } else {
                    viewHolder.iv_brand_logo.setImageDrawable(null);
                }
            }
            return convertView;
        }

    /**
     * Holds the row's child views, looked up once per inflated row.
     */
    static class ViewHolder {
        ImageView iv_published_report;
        TextView report_model_number;
        TextView tv_vin_number;
        ImageView iv_brand_logo;
        TextView tv_masking_view;
    }
}
