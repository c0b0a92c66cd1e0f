/*
 * List adapter that renders each ActivityEntity as a status label and a cover image. Rows are
 * reused through the ViewHolder kept in each row's tag. update swaps in the given list reference
 * and asks the list view to redraw.
 */
package com.cynedor.app.main.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.ActivityEntity;
import com.cynedor.app.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {
    private List<ActivityEntity> activityEntities;
    private ActivityEntity activityEntity;
    private Context context;


    public ActivityAdapter(Context mContext, List<ActivityEntity> mActivityEntities) {
        this.activityEntities = mActivityEntities;
        this.context = mContext;

    }

    public void update(List<ActivityEntity> mActivityEntities) {
        this.activityEntities = mActivityEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is dereferenced directly, so a null list must not be attached or passed to
        // update.
        return activityEntities.size();
    }

    @Override
    public ActivityEntity getItem(int position) {
        return activityEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_item_layout, null);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.activity_item_layout_tv_status);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.activity_item_layout_iv_pic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // activityEntity is a field that is overwritten on each getView call; it only holds the
        // entry of the row currently being bound.
        activityEntity = getItem(position);

        // 0进行中 活动状态 2 活动结束
        switch (activityEntity.getStatus()) {
            case 0:
                viewHolder.tv_state.setText(context.getString(R.string.in_progress));
                break;
            case 2:
                viewHolder.tv_state.setText(context.getString(R.string.over));
                break;
            // Any other status clears the label, so a recycled row does not keep the previous
            // row's status text.
            default:
                viewHolder.tv_state.setText("");
                break;
        }
        // Entries without a cover URL show the launcher icon directly. Entries with one show it as
        // a placeholder until Picasso finishes loading.
        if (Util.isStringNotNull(activityEntity.getCover_url())) {
            Picasso.with(context).load(activityEntity.getCover_url()).placeholder(R.drawable.ic_launcher).into(viewHolder.iv_pic);
        } else {
            viewHolder.iv_pic.setImageResource(R.drawable.ic_launcher);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_state;
        ImageView iv_pic;


    }

}
