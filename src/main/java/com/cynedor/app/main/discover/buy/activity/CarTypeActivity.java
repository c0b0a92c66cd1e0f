/*
 * Shows the car series of one brand, both passed in through intent extras, and returns the user's
 * choice to the caller with result code 302. Picking a list row returns that series' brand id,
 * series id and names. Tapping the brand header returns the brand alone, with series id 0 and an
 * empty series name. Both paths finish the activity right after setting the result.
 */
package com.cynedor.app.main.discover.buy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.buy.adapter.CarSeriesAdapter;
import com.cynedor.app.main.discover.buy.entity.CateList;
import com.cynedor.app.utils.TitlebarUtil;

import java.util.List;

/**
 * 车型
 * @Description 选择车型页面
 * @FileName CarTypeActivity.java    
 */
public class CarTypeActivity extends BaseActivity implements View.OnClickListener {

	TextView tv_brand,tv_brand_item;
	private ListView listview;
	private CarSeriesAdapter mAdapter;
	private List<CateList> cateList;
	private String brandName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_type);
		initTitle();
		intit();
		initView();
		initDataView();
	}
	private void initTitle() {
		TitlebarUtil.setTitle(this, "选择车系");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void intit() {
		// Needs extras that hold "brand" and a serializable "cateList"; both are read once here,
		// before the list is built.
		Bundle bunle=getIntent().getExtras();
		brandName=bunle.getString("brand");
		cateList=(List<CateList>) bunle.getSerializable("cateList");
	}
	private void initView() {
		listview=(ListView) findViewById(R.id.car_type_listview);
		tv_brand=(TextView)findViewById(R.id.tv_brand);
		tv_brand_item=(TextView)findViewById(R.id.tv_brand_item);
		tv_brand.setOnClickListener(this);
	}
	private void initDataView() {
		mAdapter=new CarSeriesAdapter(this, cateList);
		listview.setAdapter(mAdapter);
		tv_brand_item.setText(brandName);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// The brand id is taken from the series entry rather than from an extra, so every
				// entry is expected to belong to the shown brand.
				intent.putExtra("brand_id", cateList.get(position).getBrand_id());//品牌id
				intent.putExtra("cate_id", cateList.get(position).getCate_id());//车系id
				intent.putExtra("brandName", brandName);
				intent.putExtra("cateName", cateList.get(position).getCate_name());
				setResult(302, intent);
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_brand:
			Intent intent=new Intent();
			// The brand id is read from the first series, so cateList must hold at least one
			// entry; cate_id 0 and an empty cateName are sent in place of a series.
			intent.putExtra("brand_id", cateList.get(0).getBrand_id());//品牌id
			intent.putExtra("cate_id", 0);//车系id
			intent.putExtra("brandName", brandName);
			intent.putExtra("cateName", "");
			setResult(302, intent);
			finish();
			break;

		default:
			break;
		}
		
	}

}
