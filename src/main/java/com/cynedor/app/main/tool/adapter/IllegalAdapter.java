/*
 * Feeds a list view with traffic-violation rows held as IllegalDetailEntity objects. update swaps
 * in a whole list, and updateItem replaces the entry at clickIndex; each is followed by
 * notifyDataSetChanged so the view rebinds. getView inflates item_illegal_info only for new rows
 * and caches the text views in a ViewHolder kept as the row's tag. It then fills location, reason,
 * time, demerit points, fine and process status from the entity at that position. The adapter is
 * its own click listener and forwards each click to the Callback given at construction.
 */
package com.cynedor.app.main.tool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.tool.entity.IllegalDetailEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 违法信息适配器
 */
public class IllegalAdapter extends BaseAdapter implements View.OnClickListener {
    private String TAG = "IllegalAdapter";
    private Context context;
    private List<IllegalDetailEntity> illegalDetailEntities = new ArrayList<>(); //数据集合
    private Callback callback;
    private IllegalDetailEntity illegalDetailEntity;
    /**
     * Position that updateItem overwrites. Callers set this public field before calling
     * updateItem, and it must lie within 0..getCount()-1.
     */
    public int clickIndex = 0;

    public IllegalAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    //整体更新
    public void update(List<IllegalDetailEntity> illegalDetailEntities) {
        // Keeps the caller's list reference, so changes the caller later makes to that same list
        // appear after the next notify.
        this.illegalDetailEntities = illegalDetailEntities;
        notifyDataSetChanged();
    }

    //单个更新
    public void updateItem(IllegalDetailEntity illegalDetailEntity) {
        // List.set replaces rather than inserts, so the row count is unchanged. For example, with
        // clickIndex 2 only the third row's data changes.
        illegalDetailEntities.set(clickIndex,illegalDetailEntity);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return illegalDetailEntities.size();
    }

    @Override
    public IllegalDetailEntity getItem(int position) {
        return illegalDetailEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and findViewById happen only for a new row. Recycled rows reuse the holder
        // from the tag, so every row's tag must be a ViewHolder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_illegal_info, null);
            viewHolder.location = (TextView) convertView.findViewById(R.id.text_location);//TextView  地点
            viewHolder.reason = (TextView) convertView.findViewById(R.id.text_reason);   //TextView  事由
            viewHolder.time = (TextView) convertView.findViewById(R.id.text_time);       //TextView  时间

            viewHolder.demeritPoint = (TextView) convertView.findViewById(R.id.text_demeritPoint);   //TextView 扣分
            viewHolder.chargeAmount = (TextView) convertView.findViewById(R.id.text_chargeAmount);//TextView 罚金
            viewHolder.processStatus = (TextView) convertView.findViewById(R.id.text_processStatus); //TextView 处理状态
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.img_illegal_btn.setOnClickListener(this);
        viewHolder.img_illegal_btn.setTag(position);

        // Stored in a field rather than a local, so the field holds the entity of whichever row
        // was bound last.
        illegalDetailEntity = illegalDetailEntities.get(position);  //传递地点，事由，时间，扣分，罚金，处理状态
        viewHolder.location.setText(illegalDetailEntity.getLocation());
        viewHolder.reason.setText(illegalDetailEntity.getReason());
        viewHolder.time.setText(illegalDetailEntity.getTime());
        viewHolder.demeritPoint.setText(illegalDetailEntity.getDemeritPoint());
        viewHolder.chargeAmount.setText(illegalDetailEntity.getChargeAmount());
        viewHolder.processStatus.setText(illegalDetailEntity.getProcessStatus());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view on unchanged; the receiver can read the row position from the
        // view's tag.
        callback.click(v);
    }


    public class ViewHolder {
        ImageView img_illegal_btn;
        TextView location;
        TextView reason;
        TextView time;
        TextView demeritPoint;
        TextView chargeAmount;
        TextView processStatus;
    }

    public interface Callback {
        void click(View v);
    }
}
