/*
 * Lists a user's payment orders. Each row shows plate number, order status, the first detail's map
 * location, created time, record count and fee total. Tapping a row opens CompleteOrderActivity
 * with the order's id under the extra key order_id. Rows whose status equals the awaiting-payment
 * value hide their content layout and lose their click listener instead. A null list is shown as
 * empty, and row views are recycled through a ViewHolder kept as the tag.
 */
package com.cynedor.app.main.tool.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.tool.activity.CompleteOrderActivity;
import com.cynedor.app.main.tool.entity.OrderDetailEntity;
import com.cynedor.app.main.tool.entity.UserOrderEntity;

import java.util.List;

/**
 * 缴费进度适配器
 */
public class PayProgressAdapter extends BaseAdapter {
    private Context mContext;           //上下文
    /**
     * May be null; getCount treats that as zero rows.
     */
    private List<UserOrderEntity> mlist;//数据源

    /*构造方法*/
    public PayProgressAdapter(Context mContext, List<UserOrderEntity> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();                      //加载布局
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_progress, null);
            viewHolder.plateNum = (TextView) convertView.findViewById(R.id.tv_progress_plateNum);           //tv  车牌
            viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.tv_progress_orderStatus);     //tv  代缴状态
            viewHolder.mapLocation = (TextView) convertView.findViewById(R.id.tv_progress_mapLocation);     //tv  mapLocation
            viewHolder.createdTime = (TextView) convertView.findViewById(R.id.tv_progress_createdTime);     //tv  时间
            viewHolder.recordCount = (TextView) convertView.findViewById(R.id.tv_progress_recordCount);     //tv  recordCount
            viewHolder.feeTotal = (TextView) convertView.findViewById(R.id.tv_progress_feeTotal);           //tv  feeTotal
            viewHolder.lin_item_progress = (LinearLayout) convertView.findViewById(R.id.lin_item_progress);     //item 布局
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserOrderEntity userOrder = mlist.get(position);          //实体数据
        if (userOrder != null) {
            // Visibility and click listener are set explicitly in both cases on every bind. A
            // recycled row may still carry the other state from the position it showed before.
            if(userOrder.getOrderStatus().equals("待支付")){
                viewHolder.lin_item_progress.setVisibility(View.GONE);
                // Clearing the listener stops a recycled row from opening the order of the row it
                // previously showed.
                convertView.setOnClickListener(null);
            }
            if(!userOrder.getOrderStatus().equals("待支付")) {

                viewHolder.lin_item_progress.setVisibility(View.VISIBLE);
                //传递数据
                viewHolder.plateNum.setText(userOrder.getPlateNum());            //车牌
                viewHolder.orderStatus.setText(userOrder.getOrderStatus());      //代缴状态
                //判断长度
                if (userOrder.getOrderDetail().size() != 0) {
                    viewHolder.mapLocation.setText(((OrderDetailEntity) userOrder.getOrderDetail().get(0)).getMapLocation());//mapLocation
                } else {
                    viewHolder.mapLocation.setText("");
                }
                viewHolder.createdTime.setText(userOrder.getCreatedTime());      //时间
                viewHolder.recordCount.setText(userOrder.getRecordCount());      //recordCount
                viewHolder.feeTotal.setText(userOrder.getFeeTotal());            //feeTotal
                convertView.setOnClickListener(new View.OnClickListener() {        //item的单击事件
                    @Override
                    public void onClick(View v) {
                        // userOrder is captured by the listener, so each tap opens the order that
                        // was bound to that row when it was last shown.
                        Intent intent = new Intent(mContext, CompleteOrderActivity.class);    //跳转到订单页面
                        intent.putExtra("order_id",userOrder.getOrderID());
                        mContext.startActivity(intent);
                    }
                });
            }
        }

        return convertView;
    }


    //内部类  用于缓存获取
    static class ViewHolder {
        TextView plateNum;
        TextView orderStatus;
        TextView mapLocation;
        TextView createdTime;
        TextView recordCount;
        TextView feeTotal;
        LinearLayout lin_item_progress;
    }
}
