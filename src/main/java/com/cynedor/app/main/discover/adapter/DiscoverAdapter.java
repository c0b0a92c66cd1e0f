/*
 * Binds a list of discover entries to rows that show a name over a cover image, with the container
 * height set from the screen width. update swaps the list and redraws at once.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DiscoverAdapter extends BaseAdapter {
    private Context context;
    private List<DiscoverEntity> activityEntities;
    private DiscoverEntity activityEntity;

    public DiscoverAdapter(Context context, List<DiscoverEntity> activityEntities) {
        this.activityEntities = activityEntities;
        this.context = context;
    }

    public void update(List<DiscoverEntity> activityEntities) {
        this.activityEntities = activityEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must be non-null; update may replace it at any time.
        return activityEntities.size();
    }

    @Override
    public DiscoverEntity getItem(int i) {
        return activityEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // The screen width is read on every call, though only newly inflated rows use it.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.diacover_item_layout, null);
            holder.tv_name = (TextView) view.findViewById(R.id.tex_name);
            holder.iv_pic = (ImageView) view.findViewById(R.id.view);
            holder.lin_dis = (LinearLayout) view.findViewById(R.id.lin_discover);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(holder.lin_dis.getLayoutParams());
            // Copying the inflated params keeps the width while the height is replaced.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(params);
            // The container is 40% of the screen width tall: on a screen 1080 pixels wide, 1080 *
            // 0.4 = 432 pixels.
            params1.height = (int) (width * 0.4);
            holder.lin_dis.setLayoutParams(params1);
            // FIT_START scales the cover to fit inside the view and aligns it to the start edge.
            holder.iv_pic.setScaleType(ImageView.ScaleType.FIT_START);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();

        }
        // The shared field holds only the entry being bound in this call.
        activityEntity = getItem(i);

        holder.tv_name.setText(activityEntity.getName());
        if (Util.isStringNotNull(activityEntity.getCover_url()))
            Picasso.with(context).load(activityEntity.getCover_url()).into(holder.iv_pic);
        else {
            // Cancelling first stops an earlier load for a recycled row from landing after the
            // image is cleared.
            Picasso.with(context).cancelRequest(holder.iv_pic);
            holder.iv_pic.setImageDrawable(null);
        }
        return view;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_pic;
        LinearLayout lin_dis;
    }

    public Context getContext() {
        return context;
    }
}
