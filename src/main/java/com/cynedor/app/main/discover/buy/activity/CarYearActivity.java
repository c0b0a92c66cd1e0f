/*
 * Shows a fixed list of six vehicle-age ranges and, when one is tapped, returns that choice to the
 * activity that started it with result code 308, then closes. onCreate sets up the title bar,
 * finds the list view, fills it, and only then attaches the click listener. The listener reads
 * labels from the same data list. It returns them through the single intent created in init.
 */
package com.cynedor.app.main.discover.buy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.buy.adapter.ListAdapter;
import com.cynedor.app.utils.TitlebarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车龄
 */
public class CarYearActivity extends BaseActivity {
	private ListView listView;
	private ListAdapter adapter;
	private List<String> data;
	private Intent intent;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_year);
        init();
        initTitle();
        initView();
        initData();
        itemClick();
    }


	private void init() {
		// One intent is created up front and reused by the click handler as the result payload. It
		// must exist before itemClick runs.
		intent = new Intent();
	}
	private void initTitle() {
		TitlebarUtil.setTitle(this, "车龄");
		View back=TitlebarUtil.showLeftFirstButton(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		listView=(ListView) findViewById(R.id.listview_caryear);
	}
	private void initData() {
		// The order of these six entries fixes the "year" codes sent in itemClick. Reordering or
		// inserting an entry changes which code each label is returned with.
		data=new ArrayList<String>();
		data.add("一年以内");
		data.add("1-3年");
		data.add("3－5年");
		data.add("5－8年");
		data.add("8－10年");
		data.add("10年以上");
		adapter=new ListAdapter(data, this);
		listView.setAdapter(adapter);
	}

    private void itemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each case sends position + 1 as "year" and the label at that position as
				// "yearName". For example, tapping "3－5年" at position 2 returns year 3 with that
				// text. A position outside 0–5 falls to default and returns nothing.
				switch (position) {
				case 0:
					intent.putExtra("year", 1);
					intent.putExtra("yearName", data.get(0));
					// Result code 308 marks a vehicle-age selection for the caller's
					// onActivityResult.
					setResult(308,intent);
					finish();
					break;
				case 1:
					intent.putExtra("year", 2);
					intent.putExtra("yearName", data.get(1));
					setResult(308,intent);
					finish();
					break;
				case 2:
					intent.putExtra("year", 3);
					intent.putExtra("yearName", data.get(2));
					setResult(308,intent);
					finish();
					break;
				case 3:
					intent.putExtra("year", 4);
					intent.putExtra("yearName", data.get(3));
					setResult(308,intent);
					finish();
					break;
				case 4:
					intent.putExtra("year", 5);
					intent.putExtra("yearName", data.get(4));
					setResult(308,intent);
					finish();
					break;
				case 5:
					intent.putExtra("year", 6);
					intent.putExtra("yearName", data.get(5));
					setResult(308,intent);
					finish();
					break;
				default:
					break;
				}
			}
		});
	}

}
