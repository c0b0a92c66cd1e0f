/*
 * Renders each IllegalDetailEntity in a list as one row of six text fields: time, location,
 * reason, points deducted, fine and service fee. Rows are recycled, and a ViewHolder stored as the
 * view's tag means findViewById runs only when a fresh row is inflated. The list from the
 * constructor is kept by reference and never replaced, so whoever changes it must call
 * notifyDataSetChanged.
 */
package com.cynedor.app.main.tool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.tool.entity.IllegalDetailEntity;

import java.util.List;

/**
 * 生成订单页：所选的违章记录
 */
public class illegalOrderAdapter extends BaseAdapter {
    private Context mContext;
    private List<IllegalDetailEntity> mList;

    public illegalOrderAdapter(Context mContext, List<IllegalDetailEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of throwing.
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing parent with attachToRoot false lets the row take its layout params from the
            // list without adding it to the list; the list attaches the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_illegal_order, parent, false);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_order_time);                 //时间
            viewHolder.location = (TextView) convertView.findViewById(R.id.tv_order_location);         //地点
            viewHolder.reason = (TextView) convertView.findViewById(R.id.tv_order_reason);             //事由
            viewHolder.demeritPoint = (TextView) convertView.findViewById(R.id.tv_order_demeritPoint); //扣分
            viewHolder.chargeAmount = (TextView) convertView.findViewById(R.id.tv_order_chargeAmount); //罚款
            viewHolder.feeAmount = (TextView) convertView.findViewById(R.id.tv_order_feeAmount);       //服务费
            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries the holder that was tagged on it when it was first
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All six fields are rewritten on every bind. A recycled row therefore never keeps values
        // from the record it showed before.
        IllegalDetailEntity entity = mList.get(position);
        viewHolder.time.setText(entity.getTime());
        viewHolder.location.setText(entity.getLocation());
        viewHolder.reason.setText(entity.getReason());
        viewHolder.demeritPoint.setText(entity.getDemeritPoint());
        viewHolder.chargeAmount.setText(entity.getChargeAmount());
        viewHolder.feeAmount.setText(entity.getFeeAmount());
        return convertView;
    }

    static class ViewHolder {
        TextView time;
        TextView location;
        TextView reason;
        TextView demeritPoint;
        TextView chargeAmount;
        TextView feeAmount;
    }
}
