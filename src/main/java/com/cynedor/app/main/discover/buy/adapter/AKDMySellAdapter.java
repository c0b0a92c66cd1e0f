/*
 * Lists the user's own sale listings as rows and, when a row is tapped, highlights it and asks
 * whether to add that vehicle to the current chat. The adapter shares one field, tag, between
 * getView and the dialog: a tap stores the row position there, and dismissing the dialog sets it
 * back to -1 and redraws. On confirm, getPartner asks the web service for partners and opens
 * ChatActivity with the first partner and the chosen SaleInfoBean, then finishes the hosting
 * activity. The Context passed in must be an AKDMySellActivity, because the dialog sizing and the
 * network check cast it to that class.
 */
package com.cynedor.app.main.discover.buy.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.buy.activity.AKDMySellActivity;
import com.cynedor.app.main.discover.buy.entity.PartnerEntity;
import com.cynedor.app.main.discover.entity.Photos;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.main.message.activity.ChatActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.FlowLayout;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.utils.jmchatting.DialogCreator;
import com.cynedor.app.utils.jmchatting.IdHelper;
import com.cunoraz.tagview.TagView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AKDMySellAdapter extends BaseAdapter {
    private List<SaleInfoBean> mList;
    private Context mContext;

    /**
     * Holds the bean of the most recent getView call only; the click listener reads rows by
     * position, not from this field.
     */
    SaleInfoBean sellCarEntity;
    TextView textView;
    private Dialog mDialog;

    /**
     * Position of the highlighted row; -1 matches no row because positions start at 0.
     */
    int tag = -1;

    public AKDMySellAdapter(Context context, List<SaleInfoBean> list) {
        mList = list;
        mContext = context;
    }

    /**
     * Keeps the passed list reference itself and leaves tag unchanged, so a highlighted position
     * carries over to the new list.
     */
    public void update(List<SaleInfoBean> sellCarEntity) {
        this.mList = sellCarEntity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty view instead of a NullPointerException.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list order or content changes.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Index into mList; getPhotos() must not return null, or the size check below throws.
        sellCarEntity = mList.get(position);
        final ViewHolder viewHolder;
        // Recycled rows reuse the ViewHolder stored in the view's tag, so each field must be set
        // on every call to clear values left from an earlier row.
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
            viewHolder.my_list_sell = (LinearLayout) convertView.findViewById(R.id.my_list_sell);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Photos take priority and are center-cropped to 125x90; otherwise the logo is scaled to
        // 90x90 without cropping, and with neither the placeholder is shown.
        if (sellCarEntity.getPhotos().size() != 0) {
            Picasso.with(mContext)
                    .load(sellCarEntity.getPhotos().get(0).getUrl())
                    .placeholder(R.drawable.loading_pic_bg)
                    .error(R.drawable.loading_pic_bg)
                    .resize(125, 90)
                    .centerCrop()
                    .into(viewHolder.ivLogo);
        } else {
            if (Util.isStringNotNull(sellCarEntity.getLogo())) {
                Picasso.with(mContext)
                        .load(sellCarEntity.getLogo())
                        .placeholder(R.drawable.loading_pic_bg)
                        .error(R.drawable.loading_pic_bg)
                        .resize(90,
                                90)
                        .into(viewHolder.ivLogo);
            } else {
                viewHolder.ivLogo.setImageResource(R.drawable.loading_pic_bg);
            }

        }

        // The suffixes are joined by string concatenation, so a null year, price or mileage is
        // shown as the text "null".
        viewHolder.tvModel.setText(sellCarEntity.getLong_name());
        viewHolder.tvVintage.setText(sellCarEntity.getCar_year() + "年|");
        viewHolder.tvPrice.setText(sellCarEntity.getPrice() + "万");
        viewHolder.tvCityName.setText(sellCarEntity.getCity_name());
        viewHolder.tvRole.setText("");
        viewHolder.tvMile.setText(sellCarEntity.getMiles() + "万公里");
        // Recomputed on each bind so a recycled row drops the highlight of the row it last showed;
        // e.g. with tag 3, only position 3 gets the selected shape.
        viewHolder.my_list_sell.setBackground(mContext.getResources().getDrawable(position == tag ? R.drawable.shape_report_select_bg : R.color.white));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch below compares position with the value just stored, so the tapped row
                // is always painted as selected before the dialog opens.
                tag = position;
                if (position == tag) {
                    viewHolder.my_list_sell.setBackground(mContext.getResources().getDrawable(R.drawable.shape_report_select_bg));
                } else {
                    viewHolder.my_list_sell.setBackground(mContext.getResources().getDrawable(R.color.white));
                }
                // Passes the row's layout so cancel can repaint it white right away, before the
                // dismiss listener's full redraw.
                sendReportDialog(position, viewHolder.my_list_sell);
            }
        });

        return convertView;
    }

    /**
     * Caches row views so findViewById runs only when a row is first inflated; flowLayout,
     * tagGroup and lv_tag are never set in getView.
     */
    static final class ViewHolder {
        ImageView ivLogo;
        TextView tvModel, tvVintage, tvPrice, tvCityName, tvRole, tvMile;
        FlowLayout flowLayout;
        TagView tagGroup;
        LinearLayout lv_tag, my_list_sell;
    }

    /**
     * Confirm and cancel both close the dialog, and any dismissal clears the highlight (tag = -1).
     * Confirm also fetches the partner and opens the chat for this row.
     */
    private void sendReportDialog(final int position, LinearLayout linearLayout) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button is found by its resource name through IdHelper; any other
                // click on this dialog counts as confirm.
                if (view.getId() == IdHelper.getViewID(mContext, "jmui_cancel_btn")) {
                    mDialog.dismiss();
                    linearLayout.setBackground(mContext.getResources().getDrawable(R.color.white));
                } else {
                    mDialog.dismiss();
                    getPartner(position);
                }
            }
        };
        // Replaces mDialog on each tap, so the listener above always dismisses the dialog that is
        // currently showing.
        mDialog = DialogCreator.createButtonDialog(mContext, "确定", "取消", "将车辆信息加入当前聊天中？", listener);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                tag = -1;
                notifyDataSetChanged();
            }
        });

        // Sets the dialog to 80% of the screen width and to the height of its content, e.g. 1080
        // px wide gives 864 px.
        DisplayMetrics dm = new DisplayMetrics();
        ((AKDMySellActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mWidth = dm.widthPixels;
        mDialog.getWindow().setLayout((int) (0.8 * mWidth), LinearLayout.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    private void showRequestFailed() {
        Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
    }

    private void getPartner(final int position) {
        // With no connection nothing is requested and no message is shown; the dialog has already
        // closed and cleared the highlight.
        if (((AKDMySellActivity) mContext).isNetworkConnected()) {
            ProgressUtil.showWaittingDialog(mContext);
            WebServiceUtils.getInstance().setPartners(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The three failure paths on success (no body, an unsuccessful API result, an
                    // empty partner list) each close the wait dialog and show the same toast.
                    if (response != null) {
                        ApiCallResult apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            // The wait dialog is closed before parsing, so the empty-list return
                            // below does not leave it open.
                            ProgressUtil.closeWaittingDialog();
                            Gson g = new Gson();
                            Type listType = new TypeToken<ArrayList<PartnerEntity>>() {
                            }.getType();
                            // Gson returns null for null data, which the next check treats the
                            // same as an empty list.
                            List<PartnerEntity> partnerEntity = g.fromJson(apiCallResult.getDataString(), listType);
                            if (partnerEntity == null || partnerEntity.isEmpty()) {
                                showRequestFailed();
                                return;
                            }
                            // Only the first partner is used: its company is the chat title and
                            // its phone number the target id, and the company is also saved as the
                            // target name.
                            Intent i1 = new Intent(mContext, ChatActivity.class);
                            i1.putExtra("convTitle", partnerEntity.get(0).getCompany());
                            i1.putExtra("targetId", partnerEntity.get(0).getPhone());
                            i1.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");

                            // The cast fails with ClassCastException unless the bean class
                            // implements Serializable.
                            i1.putExtra("saleInfoBean", (Serializable) mList.get(position));
                            Log.d("ConversationList", "Target app key from conversation: ");
                            SharedPreferencesUtil.setTargetName(mContext, partnerEntity.get(0).getCompany());
                            mContext.startActivity(i1);
                            ((AKDMySellActivity) mContext).finish();
                        } else {
                            ProgressUtil.closeWaittingDialog();
                            showRequestFailed();
                        }
                    } else {
                        ProgressUtil.closeWaittingDialog();
                        showRequestFailed();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // This overload handles error bodies that are not JSON; the next one handles
                    // JSON error bodies, and both close the wait dialog and show the failure
                    // toast.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ProgressUtil.closeWaittingDialog();
                    showRequestFailed();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ProgressUtil.closeWaittingDialog();
                    showRequestFailed();
                }
            });
        }
    }
}
