/*
 * Shows a user's vehicle reports as list rows, choosing which parts of a recycled row are visible
 * from each report's numeric status code. getView binds a ViewHolder, fills the shared fields,
 * then branches on the status. A tap then does one of several things: it opens the report page
 * with a flip animation, opens the remark or publish screens, deletes the report through the web
 * service, or downloads the applicant's photo and previews it in a dialog. The photo path runs
 * across a worker thread, a Handler and showTipDialog, which pass the row index through photoIndex
 * and the image size through width and height.
 */
package com.cynedor.app.main.report.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.discover.activity.IssueCarInfoActivity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.RemarkActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.main.report.fragment.NewVehicleReportFragment;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.DecelerateAccelerateInterpolator;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.Rotate3dAnimation;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TouchImageView;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.dialog.DeleteReportDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * List adapter that also acts as the click listener for row parts that are handed back to the host
 * through Callback.
 */
public class ReportDetailAdapter extends BaseAdapter implements View.OnClickListener {


    /**
     * Receives clicks routed through onClick; it must be set, because onClick calls it without a
     * null check.
     */
    private Callback callback;
    /**
     * Tag passed to LogUtils when a delete request fails.
     */
    private String TAG = "ReportDetailAdapter";
    /**
     * Host fragment. It supplies the activity for inflating, loading images and showing dialogs,
     * and it receives startActivityForResult results. Some listeners cast it to
     * NewVehicleReportFragment and its activity to MainActivity.
     */
    private Fragment fragment;
    /**
     * Held in a field so the dialog's own commit and cancel callbacks can dismiss it.
     */
    private DeleteReportDialog materialDialog;
    /**
     * Backing list, kept by reference rather than copied, so updateItem and deleteItem change the
     * caller's list in place.
     */
    private List<ReportEntity> reportEntities;
    /**
     * Scratch slot overwritten by every getView call and by some click listeners. Code that runs
     * later should read the row again with getItem rather than trust this field.
     */
    private ReportEntity reportEntity;
    private Context context;
    /**
     * Row whose remark was last tapped; updateItem writes its entity back into this index.
     */
    public int clickIndex = 0;
    /**
     * Last bitmap delivered by the download thread; the handler only checks it for null to pick
     * the preview size.
     */
    private Bitmap mBitmap;

    /**
     * Leaves fragment, list and callback unset, so getCount and getView cannot run until those are
     * supplied.
     */
    public ReportDetailAdapter() {
    }

    /**
     * Main constructor; all three arguments are used by getView and the click paths.
     */
    public ReportDetailAdapter(Fragment fragment, List<ReportEntity> reportEntities,
                               Callback callback) {
        this.fragment = fragment;
        this.reportEntities = reportEntities;
        this.callback = callback;
    }

    /**
     * Replaces the whole list and redraws, for example after the host reloads reports.
     */
    public void update(List<ReportEntity> reportEntities) {
        this.reportEntities = reportEntities;
        notifyDataSetChanged();
    }

    /**
     * Writes an edited entity back at clickIndex. Call it only after a remark edit started from
     * this adapter, or the wrong row is replaced.
     */
    public void updateItem(ReportEntity reportEntity) {
        this.reportEntities.set(clickIndex, reportEntity);
        notifyDataSetChanged();
    }

    /**
     * Calls delete() on the entity before dropping it from the list, so both happen before the
     * redraw. The index must still be in range, or get and remove throw.
     */
    public void deleteItem(int Index) {
        this.reportEntities.get(Index).delete();
        this.reportEntities.remove(Index);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return reportEntities.size();
    }

    @Override
    public ReportEntity getItem(int position) {
        return reportEntities.get(position);
    }

    /**
     * Every row reports id 0, so the list cannot tell rows apart by id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one row. The same views are reused for different reports, so each status branch sets
     * visibility itself, and listeners are attached again on every bind so they capture the
     * current position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // First use of this row view: inflate it and cache every child lookup in a ViewHolder
        // stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.report_new_item_layout, null);
            viewHolder.not_record = (LinearLayout) convertView.findViewById(R.id.lin_no_record);
            viewHolder.text_no_record = (TextView) convertView.findViewById(R.id.text_no_record);
            viewHolder.linear_car_model = (LinearLayout) convertView.findViewById(R.id.linear_car_model);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.btn_report_delete);
            viewHolder.view_report = (LinearLayout) convertView.findViewById(R.id.view_report);
            viewHolder.img_brand = (ImageView) convertView.findViewById(R.id.report_brand_img);
            viewHolder.car_model = (TextView) convertView.findViewById(R.id.text_car_model);
            viewHolder.car_vin = (TextView) convertView.findViewById(R.id.text_vin);
            viewHolder.lin_remark = (LinearLayout) convertView.findViewById(R.id.lin_remark);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.text_re);
            viewHolder.text_remark = (TextView) convertView.findViewById(R.id.text_remark);
            viewHolder.time = (TextView) convertView.findViewById(R.id.text_report_time);
            viewHolder.linear_check_time = (LinearLayout) convertView.findViewById(R.id.linear_check_time);
            viewHolder.brand_check_time_item = (TextView) convertView.findViewById(R.id.brand_check_time_item);
            viewHolder.brand_check_time = (TextView) convertView.findViewById(R.id.brand_check_time);
            viewHolder.lin_report_item = (RelativeLayout) convertView.findViewById(R.id.lin_report_item);
            viewHolder.tv_middle_tipe_or_vin = (TextView) convertView.findViewById(R.id.tv_middle_tipe_or_vin);
            viewHolder.lv_vin = (LinearLayout) convertView.findViewById(R.id.lv_vin);
            viewHolder.iv_published = (ImageView) convertView.findViewById(R.id.iv_published);
            viewHolder.iv_publish_car = (ImageView) convertView.findViewById(R.id.iv_publish_car);
            viewHolder.iv_insurance_tag=(ImageView)convertView.findViewById(R.id.iv_insurance_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Fills the shared field that the status branches below read.
        reportEntity = reportEntities.get(position);

        viewHolder.car_model.setText(reportEntity.getSeries());

        // A row with no logo URL has its image cleared, so a recycled row does not keep showing
        // the previous report's logo.
        if (Util.isStringNotNull(reportEntity.getLogo_thumb_url())) {
            Picasso.with(fragment.getActivity()).load(reportEntity.getLogo_thumb_url()).resize(100, 100).into(viewHolder.img_brand);
        } else {
            viewHolder.img_brand.setImageDrawable(null);
        }
        viewHolder.car_vin.setText(reportEntity.getVIN());
        viewHolder.text_remark.setText(reportEntity.getRemark());

        viewHolder.lin_remark.setOnClickListener(this);

        // The position is kept in the tag so a listener reached later can recover the row, as the
        // status-101 flip listener and Callback receivers do with getTag.
        viewHolder.view_report.setTag(position);
        viewHolder.view_report.setOnClickListener(this);
        viewHolder.delete.setTag(position);
        // Delete is offered only when the host fragment reports a network connection; otherwise
        // the tap does nothing.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((NewVehicleReportFragment) fragment).isNetworkConnected()) {
                    showDeleteDialog(position);
                }
            }
        });
        // A brand-image tap records the row in photoIndex and downloads its applicant photo on a
        // new thread, because the download blocks and Android forbids network use on the main
        // thread.
        viewHolder.img_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shared with runnable and handler. If a second tap comes before the first
                // download finishes, both messages use the later index.
                photoIndex = position;
                if(((NewVehicleReportFragment) fragment).isNetworkConnected()){
                    new Thread(runnable).start();
                }

            }
        });


        // Remembers the row in clickIndex, then sends the entity to RemarkActivity with request
        // code 1. The host is expected to return the edited entity through updateItem.
        viewHolder.lin_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIndex = position;
                Intent intent = new Intent(fragment.getActivity(), RemarkActivity.class);
                intent.putExtra("EmissionEntity", (Serializable) reportEntities.get(position));
                fragment.startActivityForResult(intent, 1);
            }
        });
        // Reset before the switch because statuses 102, 105, 106, 107 and 108 hide the delete
        // button, and a recycled row would otherwise keep it hidden.
        viewHolder.delete.setVisibility(View.VISIBLE);
        // Status codes 103 and 200, and 105 and 106, share a branch. Any code not listed falls to
        // default and keeps only the text and listeners set above.
        switch (reportEntity.getStatus()) {
            // Finished report. Its time comes from report_created_at instead of created_at, and a
            // tap on the report area flips the card and opens the report page.
            case 101:
                //查询成功
                viewHolder.time.setText(reportEntity.getReport_created_at());
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.GONE);
                viewHolder.lv_vin.setVisibility(View.VISIBLE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.linear_car_model.setVisibility(View.VISIBLE);
                viewHolder.not_record.setVisibility(View.GONE);
                viewHolder.linear_check_time.setVisibility(View.GONE);
                viewHolder.view_report.getTag(position);
                // Published badge shows for any value other than 0. The insurance tag shows only
                // for exactly 1.
                if(reportEntity.getIs_published()==0){
                    viewHolder.iv_published.setVisibility(View.GONE);
                }else{
                    viewHolder.iv_published.setVisibility(View.VISIBLE);
                }
                if(reportEntity.getHave_insures()==1){
                    viewHolder.iv_insurance_tag.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                }
                // Final copy so the click listener can reach this row's views after getView
                // returns.
                final ViewHolder holder = viewHolder;

                // Replaces the adapter-wide listener set a few lines earlier, so for status 101 a
                // tap on the report area does not reach Callback.
                viewHolder.view_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float centerX = holder.lin_report_item.getWidth() / 2.0f;
                        float centerY = holder.lin_report_item.getHeight() / 2.0f;
                        float depthZ = 0.0f;
                        Rotate3dAnimation rotate3dAnimationX = new Rotate3dAnimation(0, 180, centerX,
                                centerY, depthZ, Rotate3dAnimation.ROTATE_X_AXIS, true);
                        rotate3dAnimationX.setDuration(300);
                        rotate3dAnimationX
                                .setInterpolator(new DecelerateAccelerateInterpolator());
                        rotate3dAnimationX
                                .setInterpolator(new LinearInterpolator());
                        rotate3dAnimationX.setFillBefore(false);
                        // Reads the position from the view's tag and fetches the entity again,
                        // because the reportEntity field may since hold another row.
                        int position = (int) v.getTag();
                        reportEntity = getItem(position);
                        // The web page is launched when the 300 ms flip starts, not when it ends,
                        // so the flip plays while the activity transition begins.
                        rotate3dAnimationX.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                Intent intent = new Intent(fragment.getActivity(),
                                        WebActivity.class);
                                intent.putExtra("url", reportEntity.getReport_url());
                                intent.putExtra("share_url", reportEntity.getShare_url());
                                intent.putExtra("name", reportEntity.getBrand());
                                intent.putExtra("showShare", true);
                                intent.putExtra("isReport", true);
                                intent.putExtra("isPublish", reportEntity.getIs_published());
                                intent.putExtra("reportEntity", reportEntity);
                                ((MainActivity) fragment.getActivity()).setReportFragmentShouldRefreshCurrentTab(false);
                                // Request code 410 is also used by the publish screen opened from
                                // status 104 rows, so the fragment gets both results under one
                                // code.
                                fragment.startActivityForResult(intent, 410);
                                fragment.getActivity().overridePendingTransition(R.anim.anim_activity_in, R.anim.anim_activity_out);

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder.lin_report_item.startAnimation(rotate3dAnimationX);
                    }
                });
                break;
            // Report not yet generated and no time estimate. Only a placeholder label is shown,
            // and the report cannot be deleted while pending.
            case 102:
                //查询结果未生成
                viewHolder.lv_vin.setVisibility(View.VISIBLE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.GONE);
                viewHolder.time.setText(reportEntity.getCreated_at());
                viewHolder.linear_check_time.setVisibility(View.VISIBLE);
                viewHolder.brand_check_time_item.setText("正在计算生成时间");
                viewHolder.brand_check_time.setVisibility(View.GONE);
                viewHolder.delete.setVisibility(View.GONE);
                break;
            // Plain row with the VIN and creation time and none of the status panels or badges.
            case 103:
            case 200:
                viewHolder.not_record.setVisibility(View.GONE);
                viewHolder.linear_check_time.setVisibility(View.GONE);
                viewHolder.iv_published.setVisibility(View.GONE);
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.GONE);
                viewHolder.lv_vin.setVisibility(View.VISIBLE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.time.setText(reportEntity.getCreated_at());
                break;
            // No record was found. The row offers a publish-car icon until the report is
            // published, and then shows the published badge instead.
            case 104:

                viewHolder.lv_vin.setVisibility(View.VISIBLE);
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.GONE);
                viewHolder.time.setText(reportEntity.getCreated_at());
                viewHolder.text_no_record.setText("查无记录");
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.iv_published.setVisibility(View.GONE);
                viewHolder.not_record.setVisibility(View.VISIBLE);
                // The is_published value picks exactly one of the two icons, so published and
                // not-yet-published rows never show both.
                if(reportEntity.getIs_published()==0){
                    viewHolder.iv_published.setVisibility(View.GONE);
                    viewHolder.iv_publish_car.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.iv_published.setVisibility(View.VISIBLE);
                    viewHolder.iv_publish_car.setVisibility(View.GONE);
                }
                // Logs an issue_car analytics event tagged with the stored user name, or unLogin
                // when it is empty, on every tap, even when nothing is opened after it.
                viewHolder.iv_publish_car.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CountEvent cEvent = new CountEvent("issue_car");
                        if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(fragment.getActivity())))
                            cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(fragment.getActivity()));
                        else
                            cEvent.addKeyValue("user", "unLogin");
                        JAnalyticsInterface.onEvent(fragment.getActivity(), cEvent);
                        // Reads the entity again by position because the shared field has moved on
                        // to whichever row was bound last.
                        reportEntity = getItem(position);

                        // Opens the publish screen only for unpublished reports. It passes the
                        // logo when there is one, plus the VIN, series and report id as apply_id.
                        if(reportEntity.getIs_published()==0){
                        Intent intent = new Intent(fragment.getActivity(), IssueCarInfoActivity.class);
                        if (Util.isStringNotNull(reportEntity.getLogo_thumb_url()))
                            intent.putExtra("logoUrl", reportEntity.getLogo_thumb_url());

                        intent.putExtra("VIN", reportEntity.getVIN());
                        intent.putExtra("series", reportEntity.getSeries());
                        intent.putExtra("apply_id", reportEntity.getReport_id());
                        Log.e("love", reportEntity.getReport_id() + "");
                        fragment.startActivityForResult(intent, 410);}
                    }
                });
                break;
            // Queued with an estimate in minutes; deletion is hidden while the query is pending.
            case 105:
            case 106:
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.GONE);
                viewHolder.lv_vin.setVisibility(View.VISIBLE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.time.setText(reportEntity.getCreated_at());
                viewHolder.linear_check_time.setVisibility(View.VISIBLE);
                viewHolder.brand_check_time_item.setText("预计");
                viewHolder.brand_check_time.setVisibility(View.VISIBLE);
                // The label is the fetched number followed by a fixed suffix. For example, a
                // brand_check_time of 30 gives 30分钟内生成报告.
                viewHolder.brand_check_time.setText(reportEntity.getBrand_check_time() + "分钟内生成报告");
                viewHolder.delete.setVisibility(View.GONE);
                break;
            // Queued until a given hour. The label joins brand_query_time_begin with a suffix, so
            // a value of 9 gives 9点生成.
            case 107:
                //查询结果未生成
                viewHolder.lv_vin.setVisibility(View.VISIBLE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.GONE);
                viewHolder.time.setText(reportEntity.getCreated_at());
                viewHolder.linear_check_time.setVisibility(View.VISIBLE);
                viewHolder.brand_check_time_item.setText("预计早上");
                viewHolder.brand_check_time.setVisibility(View.VISIBLE);
                viewHolder.brand_check_time.setText(reportEntity.getBrand_query_time_begin() + "点生成");
                viewHolder.delete.setVisibility(View.GONE);
                break;
            // Photo-based application (108 to 111). The VIN block gives way to the middle tip
            // text, and the brand image is reloaded at 150×150 from the applicant photo in place
            // of the logo loaded above.
            case 108:
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.VISIBLE);
                viewHolder.time.setText(reportEntity.getCreated_at());
                viewHolder.delete.setVisibility(View.GONE);
                viewHolder.lv_vin.setVisibility(View.GONE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.linear_check_time.setVisibility(View.GONE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.iv_published.setVisibility(View.GONE);
                // Same rule as the logo: no photo URL clears the image, so a recycled row shows
                // none.
                if (Util.isStringNotNull(reportEntity.getApply_photo())) {
                    Picasso.with(fragment.getActivity()).load(reportEntity.getApply_photo()).resize(150, 150).into(viewHolder.img_brand);
                } else {
                    viewHolder.img_brand.setImageDrawable(null);
                }
                break;
            // Statuses 109, 110 and 111 differ only in the tip text, which each sets in orange
            // (#FA880F); otherwise they match 108.
            case 109:
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.VISIBLE);
                viewHolder.tv_middle_tipe_or_vin.setText("图片无法识别，请重新提交");
                viewHolder.not_record.setVisibility(View.GONE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                // The colour is set on each bind, so a recycled row that later gets another status
                // keeps the orange colour unless that branch sets the colour again.
                viewHolder.tv_middle_tipe_or_vin.setTextColor(Color.parseColor("#FA880F"));
                viewHolder.time.setText(reportEntity.getCreated_at());
                viewHolder.lv_vin.setVisibility(View.GONE);
                viewHolder.linear_check_time.setVisibility(View.GONE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.iv_published.setVisibility(View.GONE);
                if (Util.isStringNotNull(reportEntity.getApply_photo())) {
                    Picasso.with(fragment.getActivity()).load(reportEntity.getApply_photo()).resize(150, 150).into(viewHolder.img_brand);
                } else {
                    viewHolder.img_brand.setImageDrawable(null);
                }

                break;
            case 110:
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.VISIBLE);
                viewHolder.tv_middle_tipe_or_vin.setText("品牌维护中");
                viewHolder.not_record.setVisibility(View.GONE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.tv_middle_tipe_or_vin.setTextColor(Color.parseColor("#FA880F"));
                viewHolder.time.setText(reportEntity.getCreated_at());
                viewHolder.lv_vin.setVisibility(View.GONE);
                viewHolder.linear_check_time.setVisibility(View.GONE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.iv_published.setVisibility(View.GONE);
                if (Util.isStringNotNull(reportEntity.getApply_photo())) {
                    Picasso.with(fragment.getActivity()).load(reportEntity.getApply_photo()).resize(150, 150).into(viewHolder.img_brand);
                } else {
                    viewHolder.img_brand.setImageDrawable(null);
                }
                break;
            case 111:
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.VISIBLE);
                viewHolder.tv_middle_tipe_or_vin.setText("暂不支持该品牌");
                viewHolder.not_record.setVisibility(View.GONE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.tv_middle_tipe_or_vin.setTextColor(Color.parseColor("#FA880F"));
                viewHolder.time.setText(reportEntity.getCreated_at());
                viewHolder.lv_vin.setVisibility(View.GONE);
                viewHolder.linear_check_time.setVisibility(View.GONE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.iv_published.setVisibility(View.GONE);
                if (Util.isStringNotNull(reportEntity.getApply_photo())) {
                    Picasso.with(fragment.getActivity()).load(reportEntity.getApply_photo()).resize(150, 150).into(viewHolder.img_brand);
                } else {
                    viewHolder.img_brand.setImageDrawable(null);
                }
                break;
            // Brand under maintenance, shown in the no-record panel rather than the middle tip
            // text used by status 110.
            case 500:
                viewHolder.lv_vin.setVisibility(View.VISIBLE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.GONE);
                viewHolder.time.setText(reportEntity.getCreated_at());
                viewHolder.not_record.setVisibility(View.VISIBLE);
                viewHolder.text_no_record.setText("品牌维护中");
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.iv_published.setVisibility(View.GONE);
                break;
            // Query failed. This uses the same layout as 500 with a different message.
            case 501:
                //查询失败

                viewHolder.lv_vin.setVisibility(View.VISIBLE);
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.tv_middle_tipe_or_vin.setVisibility(View.GONE);
                viewHolder.time.setText(reportEntity.getCreated_at());
                viewHolder.not_record.setVisibility(View.VISIBLE);
                viewHolder.text_no_record.setText("查询失败");
                viewHolder.iv_publish_car.setVisibility(View.GONE);
                viewHolder.iv_insurance_tag.setVisibility(View.GONE);
                viewHolder.iv_published.setVisibility(View.GONE);
                break;

            // Unknown codes change nothing more, so the panel visibility from the row's previous
            // bind stays in place.
            default:
        }
        return convertView;
    }

    /**
     * Runs on the thread started by the brand-image tap. It downloads the photo of the row at
     * photoIndex and posts the result as what 22. A failed download posts null.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            //Message类里面有一个Object，可以把得到的Bitmap对象赋给它
            msg.obj = GetLocalOrNetBitmap(getItem(photoIndex).getApply_photo());
            // The handler recognises this message by what 22. Any other value takes its default
            // branch.
            msg.what = 22;
            //发送这个Message到Handler中去
            handler.sendMessage(msg);
        }
    };
    /**
     * Target size for the preview image. The handler sets both values just before it calls
     * showTipDialog.
     */
    private int height;
    private int width;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the adapter. Messages from the download thread are handled there, where views and
     * dialogs can be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 22:
                    // The decoded bitmap only decides the size. The dialog loads the photo again
                    // through Picasso instead of showing this bitmap.
                    mBitmap = (Bitmap) msg.obj;
                    // A decoded photo is shown at the full display size. A failed or undecodable
                    // download falls back to the photo_width and photo_height dimensions.
                    if (mBitmap != null) {
                        WindowManager wm = fragment.getActivity().getWindowManager();
                        width = wm.getDefaultDisplay().getWidth();
                        height = wm.getDefaultDisplay().getHeight();
                    } else {
                        height = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.photo_height);
                        width = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.photo_width);
                    }
                    showTipDialog(photoIndex);
                    break;
                // Any message other than 22 uses the fallback size and still opens the preview for
                // photoIndex.
                default:
                    height = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.photo_height);
                    width = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.photo_width);
                    showTipDialog(photoIndex);
                    break;
            }


        }
    };
    /**
     * Cached child views of one row, stored as the row view's tag and reused on every later bind.
     */
    public class ViewHolder {
        LinearLayout not_record;
        TextView text_no_record;
        LinearLayout view_report;
        LinearLayout linear_car_model;
        TextView car_model;
        ImageView img_brand;
        ImageView delete;
        TextView car_vin;
        TextView remark;
        TextView text_remark;
        TextView time;
        TextView brand_check_time_item;
        TextView brand_check_time;
        LinearLayout lin_remark;
        LinearLayout linear_check_time;
        RelativeLayout lin_report_item;
        LinearLayout lv_vin;
        TextView tv_middle_tipe_or_vin;
        ImageView iv_published;
        ImageView iv_publish_car;
        ImageView iv_insurance_tag;
    }

    /**
     * Forwards clicks from the report area of rows other than status 101 to the host. The tapped
     * view's tag holds the row position.
     */
    @Override
    public void onClick(View v) {
        callback.click(v);
    }


    /**
     * Row whose photo is being downloaded. Set on the main thread and read by the worker thread
     * and the handler.
     */
    private int photoIndex = 0;
    /**
     * Asks for confirmation first. Only the commit button sends the delete request, and both
     * buttons dismiss the dialog.
     */
    private void showDeleteDialog(final int position) {
        materialDialog = new DeleteReportDialog(fragment.getActivity());
        materialDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String text) {
                materialDialog.dismiss();

            }

            @Override
            public void executeCommit(String text) {
                // The dialog is dismissed before the request starts, so the waiting dialog shown
                // by deleteReport is not hidden behind it.
                materialDialog.dismiss();
                deleteReport(position);

            }
        }, "是否确定删除报告？", false);
        materialDialog.show();
    }

    /**
     * Sends the report id to the server and drops the row only after the server confirms. The
     * position is fixed when the dialog opens, so it must still point at the same report when the
     * reply arrives.
     */
    private void deleteReport(final int position) {

        int id = getItem(position).getReport_id();

        // The waiting dialog is closed in both the success and the failure callback.
        ProgressUtil.showWaittingDialog(fragment.getActivity());
        WebServiceUtils.getInstance().deleteReport(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                // A null JSON body closes the waiting dialog and leaves the list as it is, with no
                // message.
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    // Success removes the row locally through deleteItem. A refusal keeps the row
                    // and shows the server's message.
                    if (apiCallResult.isSuccess()) {
                        deleteItem(position);

                    } else {
                        Toast.makeText(fragment.getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(fragment.getActivity(), R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                if (errorResponse != null)
                    LogUtils.d(TAG, errorResponse + "");
            }
        });
    }

    /**
     * 旋转动画
     */
    private void rotateAnimation() {
        // 创建旋转动画
        RotateAnimation ra = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // 设置持续时间
        ra.setDuration(3000);
        // 是否转回原点
        ra.setFillAfter(false);
        // 开启动画
        ra.startNow();
    }

    private View dialogView;
    /**
     * Builds a zoomable preview of the row's applicant photo. It is shown only for statuses 108 to
     * 111, so tapping the brand image of any other row downloads the photo but opens nothing.
     */
    private void showTipDialog(int position) {
        AlertDialog alertDialogTip = null;
        dialogView = fragment.getActivity().getLayoutInflater().inflate(
                R.layout.driver_license_sample_layout, null);

        TouchImageView img_tip = (TouchImageView) dialogView.findViewById(R.id.img_tip);

        // Without a photo URL the image view stays empty, but the dialog still opens for statuses
        // 108 to 111.
        if (Util.isStringNotNull(getItem(position).getApply_photo())) {
            Picasso.with(fragment.getActivity()).load(getItem(position).getApply_photo()).resize(width, height).into(img_tip);
        }
        ImageView iv_dialog_close = (ImageView) dialogView
                .findViewById(R.id.driver_license_sample_layout_iv_dialog_close);


        if (alertDialogTip == null) {
            alertDialogTip = new AlertDialog.Builder(fragment.getActivity(),
                    R.style.MyDialog).create();
            alertDialogTip.getWindow().setGravity(Gravity.CENTER);
            alertDialogTip.setView(dialogView, 0, 0, 0, 0);
        }

        // Limits the preview to the statuses whose rows show the applicant photo in place of the
        // brand logo.
        if (reportEntities.get(position).getStatus() == 108
                || reportEntities.get(position).getStatus() == 109
                || reportEntities.get(position).getStatus() == 110
                || reportEntities.get(position).getStatus() == 111) {

            alertDialogTip.show();
        }

        final AlertDialog finalAlertDialogTip1 = alertDialogTip;
        final AlertDialog finalAlertDialogTip = alertDialogTip;

        // The zoomable image reports a flag through this callback, and a flag of -1 closes the
        // preview.
        img_tip.setDissDialogInterface(new TouchImageView.DissDialogInterface() {

            @Override
            public void dissDialog(int flag) {
                if (flag == -1) {

                    finalAlertDialogTip1.dismiss();
                }
            }
        });
        // The close icon dismisses the preview only when it is showing, so a tap on a dialog that
        // was never shown does nothing.
        iv_dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finalAlertDialogTip != null && finalAlertDialogTip.isShowing())
                    finalAlertDialogTip.dismiss();
            }
        });
    }


    /**
     * 从网络获取图片
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        // Downloads the whole response into memory and decodes it. Any IOException, including a
        // malformed URL, returns null, and bytes that BitmapFactory cannot decode also give null.
        // It blocks, so it must run off the main thread.
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // Pushes the bytes still held in the 1024-byte buffer into dataStream; without this,
            // toByteArray could miss the last partial chunk.
            out.flush();
            byte[] data = dataStream.toByteArray();
            // Decodes the whole array, from offset 0 up to its full length.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Copies a stream to its end in 1024-byte chunks. It does not flush or close either stream, so
     * the caller owns both.
     */
    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int read;
        // Writes only the bytes actually read. For example, a 2500-byte body arrives as 1024, 1024
        // and then 452 bytes, and the loop stops when read returns -1.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);

        }
    }

    /**
     * Host hook for clicks the adapter does not handle itself. The view's tag carries the row
     * position when one was set.
     */
    public interface Callback {
        public void click(View v);
    }
}
