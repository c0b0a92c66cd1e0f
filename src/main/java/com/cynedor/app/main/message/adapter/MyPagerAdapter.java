/*
 * Feeds a ViewPager with page views built by the caller, one per position, and fills each page's
 * name label and logo image from the SaleInfoBean at the same index of a parallel list. The pager
 * calls instantiateItem to attach a page and destroyItem to detach it. The view objects are kept
 * in the views list and reused, so each attach only refreshes their content.
 */
package com.cynedor.app.main.message.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
    private static final String TAG = "MyPagerAdapter";
    private ArrayList<View> views;
    TextView textView;
    ImageView imageView;
    private Context mContext;
    private List<SaleInfoBean> list;

    public MyPagerAdapter(ArrayList<View> views, List<SaleInfoBean> list, Context mContext) {
        this.views = views;
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // The page count comes from views alone, so list must hold at least as many entries as
        // views, or instantiateItem fails on the index.
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inserting at index 0 makes the new page the container's first child, so the
        // container-wide findViewById calls below reach this page's name and logo before those of
        // pages already attached.
        container.addView(views.get(position), 0);
        textView = (TextView) container.findViewById(R.id.iv_dialog_name);
        imageView = (ImageView) container.findViewById(R.id.iv_dialog_logo);
        textView.setText(list.get(position).getLong_name());
        if (Util.isStringNotNull(list.get(position).getLogo())) {
            Picasso.with(mContext).load(list.get(position).getLogo()).resize(100, 100).into(imageView);
        } else {
            // Clearing the image stops a reused page from showing an earlier logo.
            imageView.setImageDrawable(null);
        }
        return views.get(position);
    }
}
