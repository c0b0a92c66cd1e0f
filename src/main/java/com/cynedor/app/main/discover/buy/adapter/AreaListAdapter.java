/*
 * Uses ListAdapter unchanged, one text row per area string, passing list and context straight
 * through.
 */
package com.cynedor.app.main.discover.buy.adapter;

import android.content.Context;

import java.util.List;

/**
 * 收车区域列表，每行一个区域名
 */
public class AreaListAdapter extends ListAdapter {

    public AreaListAdapter(List<String> list, Context context) {
        super(list, context);
    }
}
