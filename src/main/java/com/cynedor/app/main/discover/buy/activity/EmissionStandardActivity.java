/*
 * Shows a fixed list of eight emission standards and returns the tapped one to the caller with
 * result code 310. The result carries "mark", the 1-based list position, and "markName", the
 * label, and the activity then closes. The back button closes it without setting a result.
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

public class EmissionStandardActivity extends BaseActivity {

	ListView listView;
	ListAdapter adapter ;
	List<String> data;
	Intent intent ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emission_standard);
		initTitle();
		initView();
		initData();
		itemClick();
	}
	
	
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		TitlebarUtil.setTitle(this, "选择国标");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview_standard);
		// One Intent is built up front and reused for the result.
		intent = new Intent();
	}
	private void initData(){
		data = new ArrayList<String>();
		data.add("国五");
		data.add("国四");
		data.add("国三");
		data.add("国二");
		data.add("国一");
		data.add("欧五");
		data.add("欧四");
		data.add("欧三");
		adapter = new ListAdapter(data,this);
		listView.setAdapter(adapter);
	}
	
	private void itemClick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position+1 makes codes run 1 to 8, e.g. "国三" at position 2 returns 3, matching
				// the label-to-code switch in EditAskTradeCarActivity.
				intent.putExtra("mark", position+1);
				intent.putExtra("markName", data.get(position));
				setResult(310,intent);
				finish();
			}
		});
	}
}
