/*
 * Lists the user's own cars for sale and keeps a parallel list of "0"/"1" selection flags for a
 * delete mode. getView binds each SaleInfoBean to a recycled row. A static flag, set through
 * isDelete(boolean), decides whether each row shows its check area. update() swaps in a new page
 * of cars, pads the flag list, then tells the SetDeleteList listener. Tapping a row's check area
 * flips its flag and hands the whole flag list to that listener. Tapping edit opens the edit
 * screen for that car and records an analytics event.
 */
package com.cynedor.app.main.profile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.activity.EditIssueCarInfoActivity;
import com.cynedor.app.main.discover.entity.Photos;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.utils.FlowLayout;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.Util;
import com.cunoraz.tagview.TagView;
import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPublishSellAdapter extends BaseAdapter {

    private Context mContext;
    private List<SaleInfoBean> mList;
    TextView textView;
    /**
     * One entry per row: "0" unselected, "1" selected. Filled in the constructor; update() adds a
     * "0" for each row a later page appends.
     */
    List<String> tempList = new ArrayList<>();

    /**
     * Adds one "0" per starting row so that flag index i matches row position i. The list must not
     * be null here, because its size is read at once.
     */
    public MyPublishSellAdapter(Context context, List<SaleInfoBean> list) {
        mList = list;
        mContext = context;
        for (int i = 0; i < list.size(); i++) {
            tempList.add("0");
        }
    }

    /**
     * Receives the adapter's own tempList object, so the listener sees later flips in the same
     * list without being called again.
     */
    SetDeleteList mSetDeleteList;

    public interface SetDeleteList {
        void initDeleteList(List<String> tempList);
    }

    public void setOnDelete(SetDeleteList setDeleteList) {
        this.mSetDeleteList = setDeleteList;
    }

    /**
     * tempList only grows: it gains "0" entries until its size matches the new list and is never
     * trimmed. Example: 10 rows, then a 20-row list, adds 10 "0" flags at indexes 10 to 19 and
     * keeps the first 10 as they were. The listener is told before notifyDataSetChanged redraws
     * the rows.
     */
    public void update(List<SaleInfoBean> sellCarEntity) {
        mList = sellCarEntity;
        while (tempList.size() < mList.size()) tempList.add("0");
        if (mSetDeleteList != null) mSetDeleteList.initDeleteList(tempList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view draws nothing.
        return (mList == null ? 0 : mList.size());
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
        // The car is read first and held final, so the click listeners set below use this row's
        // car.
        final SaleInfoBean sellCarEntity = mList.get(position);
        final ViewHolder finalViewHolder;
        // The layout is inflated and its views looked up only when there is no recycled view. The
        // holder stored with setTag lets later binds skip findViewById.
        if (convertView == null) {
            finalViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mypublish_onsell, null);
            finalViewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_sale_log);
            finalViewHolder.tvModel = (TextView) convertView.findViewById(R.id.tv_logo_name_sale);
            finalViewHolder.tvVintage = (TextView) convertView.findViewById(R.id.tv_year_sale);
            finalViewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_sale);
            finalViewHolder.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name_sale);
            finalViewHolder.tvRole = (TextView) convertView.findViewById(R.id.tv_role_sale);
            finalViewHolder.tvMile = (TextView) convertView.findViewById(R.id.tv_mile_sale);
            finalViewHolder.collect = (ImageView) convertView.findViewById(R.id.iv_collect);
            finalViewHolder.collectNum = (TextView) convertView.findViewById(R.id.tv_collect_num);
            finalViewHolder.edit = (TextView) convertView.findViewById(R.id.tv_edit);
            finalViewHolder.tagGroup = (TagView) convertView.findViewById(R.id.tag_group);
            finalViewHolder.lv_check_delete = (LinearLayout) convertView.findViewById(R.id.lv_check_delete);
            finalViewHolder.iv_delete_select = (ImageView) convertView.findViewById(R.id.iv_delete_select);
            finalViewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(finalViewHolder);
        } else {
            finalViewHolder = (ViewHolder) convertView.getTag();
        }

        // The flag is static, so every instance of this adapter shows or hides the check area
        // together.
        if (isDelete) {
            finalViewHolder.lv_check_delete.setVisibility(View.VISIBLE);
        } else {
            finalViewHolder.lv_check_delete.setVisibility(View.GONE);
        }

        // The icon must be set on every bind, because a recycled row still shows the icon of the
        // row it last held. tempList needs an entry for each position here, or get throws.
        if (tempList.get(position).equals("0")) {
            finalViewHolder.iv_delete_select.setImageResource(R.drawable.checkbox_normal);
        } else if (tempList.get(position).equals("1")) {
            finalViewHolder.iv_delete_select.setImageResource(R.drawable.img_illegal_choose);
        }

        // Listeners are set again on every bind, so a recycled row toggles the flag at its current
        // position and not an old one.
        finalViewHolder.lv_check_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chateState(finalViewHolder.iv_delete_select, position);
            }
        });

        finalViewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen gets only the car's id, under the "car_id" key.
                Intent intent = new Intent(mContext, EditIssueCarInfoActivity.class);
                intent.putExtra("car_id", sellCarEntity.getId());
                mContext.startActivity(intent);
                CountEvent cEvent = new CountEvent("my_publish_sell_edit");
                // The event is tagged with the stored user name, or with "unLogin" when that name
                // is empty.
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(mContext, cEvent);
            }
        });
        // Only statuses 0, 1 and 4 have labels. Any other status clears the text the recycled row
        // already showed.
        int status = sellCarEntity.getStatus();
        if (status == 0) {
            finalViewHolder.tv_status.setText("审核中");
        } else if (status == 1) {
            finalViewHolder.tv_status.setText("在售");
        } else if (status == 4) {
            finalViewHolder.tv_status.setText("未通过");
        } else {
            finalViewHolder.tv_status.setText("");
        }
        // The image comes from the first photo when there is one, cropped to 125 by 90. If there
        // are no photos, the logo URL is used at 90 by 90. If there is no logo either, the loading
        // drawable is shown.
        if (sellCarEntity.getPhotos().size() != 0) {
            Picasso.with(mContext).load(((Photos) sellCarEntity.getPhotos().get(0)).getUrl())
                    .placeholder(R.drawable.loading_pic_bg).error(R.drawable.no_pic)
                    .resize(125, 90).centerCrop().into(finalViewHolder.ivLogo);
        } else if (Util.isStringNotNull(sellCarEntity.getLogo())) {
            Picasso.with(mContext).load(sellCarEntity.getLogo())
                    .placeholder(R.drawable.loading_pic_bg).error(R.drawable.no_pic)
                    .resize(90, 90).into(finalViewHolder.ivLogo);
        } else {
            finalViewHolder.ivLogo.setImageResource(R.drawable.loading_pic_bg);
        }
        // Appending "" turns the count into a String, so setText shows the number itself.
        finalViewHolder.collectNum.setText(sellCarEntity.getFavor_num() + "");

        finalViewHolder.tvModel.setText(sellCarEntity.getLong_name() + " " + sellCarEntity.getSale_name());
        finalViewHolder.tvVintage.setText(sellCarEntity.getCar_year() + "年|");
        finalViewHolder.tvPrice.setText(sellCarEntity.getPrice() + "万");
        finalViewHolder.tvCityName.setText(sellCarEntity.getCity_name());
        finalViewHolder.tvRole.setText(sellCarEntity.getRole());
        finalViewHolder.tvMile.setText(sellCarEntity.getMiles() + "万公里|");

        return convertView;
    }

    /**
     * Only sets the shared static flag. Rows change their look the next time they are bound.
     */
    public void isDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * Flips the flag at pos, "1" to "0" or "0" to "1", and sets the icon on the view it was given
     * without redrawing the list. Example: a flag of "0" becomes "1" and shows img_illegal_choose.
     * The loop body breaks on its first pass.
     */
    private void chateState(ImageView imageView, int pos) {
        for (String t : tempList) {
            if (tempList.get(pos).equals("1")) {
                imageView.setImageResource(R.drawable.checkbox_normal);
                tempList.set(pos, "0");
                break;
            } else if (tempList.get(pos).equals("0")) {
                imageView.setImageResource(R.drawable.img_illegal_choose);
                tempList.set(pos, "1");
                break;
            }
        }
        // Sends the updated flags to the listener after each flip.
        mSetDeleteList.initDeleteList(tempList);
    }

    /**
     * Holds the views of one inflated row, found once and reused on each later bind.
     */
    static final class ViewHolder {
        ImageView ivLogo;
        TextView tvModel;
        TextView tvVintage;
        TextView tvPrice;
        TextView tvCityName;
        TextView tvRole;
        TextView tvMile;
        ImageView collect;
        TextView collectNum;
        FlowLayout flowLayout;
        TextView edit;
        TagView tagGroup;
        LinearLayout lv_check_delete;
        ImageView iv_delete_select;
        TextView tv_status;

    }

    public static boolean isDelete = false;

}
