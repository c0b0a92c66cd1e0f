/*
 * Supplies plain city-name strings to a grid, leaving ArrayAdapter to inflate the given row layout
 * and bind each string.
 */
package com.cynedor.app.main.tool.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 热门城市网格，每格一个城市名（布局的根是 TextView）
 */
public class CityAdapter extends ArrayAdapter<String> {

    public CityAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
