/*
 * Lists SeeksCarBean posts and supports a selection mode for deleting them. getView binds each
 * post into a recycled row. It hides price, year and mark when they are empty, shows the area in
 * one of two layouts, and opens EditAskTradeCarActivity from the edit button with a count event.
 * When the static isDelete flag is on, each row shows a checkbox. Tapping it calls chateState,
 * which flips that position's mark in tempList and passes the whole list to the SetDeleteSeekList
 * listener. update replaces the data, pads tempList and passes it to the listener as well.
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
import com.cynedor.app.main.discover.buy.activity.EditAskTradeCarActivity;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.Util;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPublishSeekAdapter extends BaseAdapter{
    /**
     * Set through setOnDelete; it receives tempList itself, so the marks it sees keep changing as
     * rows are tapped.
     */
    SetDeleteSeekList mSetDeleteList;
    List<SeeksCarBean> mList;
    Context mContext;
    Gson gson;
    TextView textView;
    /**
     * Holds one "0" or "1" per row position, where "1" means picked for deletion. Each adapter has
     * its own, with one "0" per item from the constructor. getView reads it by position, so it
     * needs an entry for every row shown.
     */
    private List<String> tempList = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this adapter: switching delete mode on one
     * adapter switches it for all.
     */
    public static boolean isDelete = false;
    /**
     * The list's size is read here, so the constructor needs a non-null list, unlike getCount.
     */
    public MyPublishSeekAdapter(List<SeeksCarBean> list, Context context) {
        this.mList = list;
        this.mContext = context;
        gson = new Gson();
        for (int i = 0; i<list.size(); i++) {
            tempList.add("0");
        }
    }
    /**
     * Only sets the flag; rows show or hide their checkbox on their next getView, since no refresh
     * is triggered here.
     */
    public void isDelete(boolean delete) {
        MyPublishSeekAdapter.isDelete = delete;
    }
    public void setOnDelete(SetDeleteSeekList setDeleteList) {
        this.mSetDeleteList = setDeleteList;
    }
    /**
     * Replaces mList. tempList keeps its values and gets a "0" for each row it lacks; it is handed
     * to the delete listener, so the fragment reads this adapter's marks.
     */
    public void update(List<SeeksCarBean> seekCarEntity) {
        this.mList = seekCarEntity;
        while (tempList.size() < mList.size()) tempList.add("0");
        if (mSetDeleteList != null) mSetDeleteList.initDeleteList(tempList);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Tolerates a null list, but getView and getItem index mList directly.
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

        // Fetched first so the edit listener can capture it as a final local.
        final SeeksCarBean mSeeksCarBean = mList.get(position);
        ViewHolder viewHolder;
        // Inflation and the findViewById lookups happen only for a new row; recycled rows take the
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_mypublish_seeks, null);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.brandName = (TextView) convertView.findViewById(R.id.tv_logo_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.buyer = (TextView) convertView.findViewById(R.id.tv_buyer);
            viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.year = (TextView) convertView.findViewById(R.id.tv_year);
            viewHolder.stardand = (TextView) convertView.findViewById(R.id.tv_mark);
            viewHolder.extra = (TextView) convertView.findViewById(R.id.tv_extra);
            viewHolder.extra_1 = (TextView) convertView.findViewById(R.id.tv_extra_1);
            viewHolder.isCollect = (ImageView)convertView.findViewById(R.id.iv_favor);
            viewHolder.tvIsCollect = (TextView)convertView.findViewById(R.id.tv_favor);
            viewHolder.chat = (TextView) convertView.findViewById(R.id.tv_chat);
            viewHolder.share = (TextView) convertView.findViewById(R.id.tv_share);
            viewHolder.area = (TextView)convertView.findViewById(R.id.tv_areas);
            viewHolder.area_1 = (TextView) convertView.findViewById(R.id.tv_areas_1);
            viewHolder.lv_all = (LinearLayout) convertView.findViewById(R.id.lv_all);
            viewHolder.lv_part = (LinearLayout) convertView.findViewById(R.id.lv_part);
            viewHolder.collectNum = (TextView) convertView.findViewById(R.id.tv_collect_num);
            viewHolder.edit = (TextView) convertView.findViewById(R.id.tv_edit);
            viewHolder.lv_check_delete = (LinearLayout) convertView.findViewById(R.id.lv_check_delete);
            viewHolder.iv_delete_select = (ImageView) convertView.findViewById(R.id.iv_delete_select);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty logo clears the image, so a recycled row does not keep the previous post's
        // logo.
        if(Util.isStringNotNull(mSeeksCarBean.getLogo())) {
            Picasso.with(mContext)
                    .load(mSeeksCarBean.getLogo())
                    .resize(100,100)
                    .into(viewHolder.logo);
        } else {
            viewHolder.logo.setImageDrawable(null);
        }
        viewHolder.brandName.setText(mSeeksCarBean.getSeries());
        viewHolder.time.setText(mSeeksCarBean.getTime());
        viewHolder.buyer.setText(mSeeksCarBean.getBuyer());

        // Both branches set visibility because rows are recycled: setting only GONE would leave
        // the view hidden for later rows that have a price.
        if (StringUtils.isEmpty(mSeeksCarBean.getPrice())) {
            viewHolder.price.setVisibility(View.GONE);
        } else {
            viewHolder.price.setVisibility(View.VISIBLE);
        }

        // Read on every bind, so the checkbox column follows the static flag as rows are redrawn.
        if (isDelete) {
            viewHolder.lv_check_delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lv_check_delete.setVisibility(View.GONE);
        }

        // The checkbox image is taken from this position's mark. tempList only ever receives "0"
        // or "1", so one branch always applies.
        if (tempList.get(position).equals("0")) {
            viewHolder.iv_delete_select.setImageResource(R.drawable.checkbox_normal);
        } else if (tempList.get(position).equals("1")) {
            viewHolder.iv_delete_select.setImageResource(R.drawable.img_illegal_choose);
        }
        // viewHolder is assigned in two branches and so is not effectively final; the anonymous
        // listener needs this final copy.
        final ViewHolder finalViewHolder1 = viewHolder;
        // Rebound on every bind, so a tap flips the mark for the position this row currently
        // shows.
        viewHolder.lv_check_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chateState(finalViewHolder1.iv_delete_select, position);
            }
        });

        // The count is turned into a String first; passing a number to setText would be read as a
        // resource id.
        viewHolder.collectNum.setText(mSeeksCarBean.getFavor_num()+"");
        viewHolder.price.setText(mSeeksCarBean.getPrice());
        // As with price, visibility is set both ways for recycled rows.
        if (StringUtils.isEmpty(mSeeksCarBean.getCar_year())) {
            viewHolder.year.setVisibility(View.GONE);
        } else {
            viewHolder.year.setVisibility(View.VISIBLE);
        }
        viewHolder.year.setText(mSeeksCarBean.getCar_year());
        if (StringUtils.isEmpty(mSeeksCarBean.getMark())) {
            viewHolder.stardand.setVisibility(View.GONE);
        } else {
            viewHolder.stardand.setVisibility(View.VISIBLE);
        }
        viewHolder.stardand.setText(mSeeksCarBean.getMark());
        // An area equal to the fixed string uses the lv_all layout and hides lv_part; any other
        // value does the reverse. For example, area "X" shows "[X]" in area_1 with extra in
        // extra_1.
        if (mSeeksCarBean.getArea().equals("全国收车")) {
            viewHolder.lv_all.setVisibility(View.VISIBLE);
            viewHolder.lv_part.setVisibility(View.GONE);
            viewHolder.area.setText("[" + mSeeksCarBean.getArea() + "]");
            viewHolder.extra.setText(mSeeksCarBean.getExtra());
        } else {
            viewHolder.lv_all.setVisibility(View.GONE);
            viewHolder.lv_part.setVisibility(View.VISIBLE);
            viewHolder.area_1.setText("[" + mSeeksCarBean.getArea() + "]");
            viewHolder.extra_1.setText(mSeeksCarBean.getExtra());
        }

        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is put into the Intent as an extra, so SeeksCarBean has to be
                // Serializable or Parcelable.
                Intent intent = new Intent(mContext, EditAskTradeCarActivity.class);
                intent.putExtra("seeksCarBean", mSeeksCarBean);
                mContext.startActivity(intent);
                CountEvent cEvent = new CountEvent("my_publish_seek_edit");
                // The user name is read from SharedPreferences; an empty value records the event
                // under "unLogin".
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(mContext, cEvent);
            }
        });
        return convertView;
    }

    /**
     * Flips the entry at position: "0" becomes "1" and "1" becomes "0", and the image follows.
     * Both branches break, so at most one flip happens per call. The whole tempList then
     * goes to the callback, so setOnDelete must be called before any row is tapped.
     */
    private void chateState(ImageView ivChecked, int position) {
        for (String aTempList : tempList) {
            if (tempList.get(position).equals("1")) {
                ivChecked.setImageResource(R.drawable.checkbox_normal);
                tempList.set(position, "0");
                break;
            } else if (tempList.get(position).equals("0")) {
                ivChecked.setImageResource(R.drawable.img_illegal_choose);
                tempList.set(position, "1");
                break;
            }
        }
        mSetDeleteList.initDeleteList(tempList);
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static final class ViewHolder {
        ImageView logo;
        TextView brandName;
        TextView time;
        TextView buyer;
        TextView price;
        TextView year;
        TextView stardand;
        TextView chat;
        TextView share;
        TextView extra;
        TextView extra_1;
        TextView edit;
        TextView collectNum;

        TextView area;
        TextView area_1;
        LinearLayout lv_all;
        LinearLayout lv_part;

        LinearLayout lv_check_delete;
        ImageView iv_delete_select;

        ImageView isCollect;
        TextView tvIsCollect;
    }

    /**
     * Receives the adapter's full mark list, where the entry at index i is "1" when row i is
     * picked for deletion.
     */
    public interface SetDeleteSeekList {
        void initDeleteList(List<String> list);
    }
}
