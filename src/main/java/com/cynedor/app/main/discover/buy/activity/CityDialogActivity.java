/*
 * Shows one province's cities for multi-selection and reports the choice back to CityAreaActivity.
 * tempPostion is the working state: entry i holds i while row i is marked and -1 otherwise, seeded
 * from the incoming flags. Row 0 is the whole-province entry. Each tap updates tempPostion, the
 * item flags and the adapter together. The confirm button, or selecting row 0, returns result 312
 * with the marks, whether any remain, and the province index.
 */
package com.cynedor.app.main.discover.buy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.buy.adapter.CityListAdapter;
import com.cynedor.app.main.discover.entity.NewCityList;
import com.cynedor.app.utils.TitlebarUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

/**
 * 二级列表
 *
 */
public class CityDialogActivity extends BaseActivity {

	private ListView listview;
	private List<NewCityList> cityList;
	private Intent intent;
	private String temp;
	private String[]tag;
	CityListAdapter adapter;
	int count = 0;
	/**
	 * The caller's count on entry; calculate adds the current marks to it.
	 */
	int tempCount = 0;
	private int[] tempPostion;
	private String areas = "";
	/**
	 * Province index from the caller, returned unchanged.
	 */
	private int position1 =0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_dialog);
		initTitle();
		init();
		initView();
		initData();
		itemClick();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		cityList = (List<NewCityList>) bundle.getSerializable("cityList");
		count = bundle.getInt("count");
		tempCount=count;
		position1= bundle.getInt("position");
		intent = new Intent();
		initTempTag();
	}

	/**
	 * Seeds the marks from the flags; for example, flags [false, true, false] give [-1, 1, -1].
	 */
	private void initTempTag() {
		tempPostion = new int[cityList.size()];
		for (int i = 0; i < cityList.size(); i++) {
			if (cityList.get(i).isFlag()) {
				tempPostion[i] = i;
			} else {
				tempPostion[i] = -1;
			}
		}
	}


	private void initTitle() {
		TitlebarUtil.setTitle(this, "收车区域");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TitlebarUtil.setRightTextView(this,R.string.select_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Both branches return the same extras; isSelect tells the caller whether
						// any row is still marked. The caller applies the flag array through
						// setTag rather than reading this list.
						if (isSelectCity()) {
							intent.putExtra("isSelect", true);
							intent.putExtra("flag", tempPostion);
							intent.putExtra("position", position1);
							setResult(312, intent);
							finish();
						}else{
							intent.putExtra("isSelect", false);
							intent.putExtra("flag", tempPostion);
							intent.putExtra("position", position1);
							setResult(312, intent);
							finish();
						}		
					}
				});

	}

	private void initView() {
		listview = (ListView) findViewById(R.id.car_type_listview);
	}

	private void initData() {
		adapter=new CityListAdapter(this, cityList);
		listview.setAdapter(adapter);
	}
	private boolean isSelectCity() {
		for (int i = 0; i < tempPostion.length; i++) {
			if (tempPostion[i] != -1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * count becomes the entry count plus the rows marked here. Example: tempCount 5 with rows 1
	 * and 3 marked gives 7, so one more selection is allowed and the next one fails count > 7.
	 */
	private void calculate(){
		count=tempCount;
		for(int i=0;i<tempPostion.length;i++){
			if(tempPostion[i]!=-1){
				count++;
			}
		}
	}

	private void itemClick() {

		tag=new String[cityList.size()];
		for(int i=0;i<cityList.size();i++){
			tag[i]="";
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This list has no header, so position equals the cityList index.
				if (position == 0) {
					calculate();
					// The limit only blocks turning row 0 on; turning it off is always allowed.
					if (count > 7 && !cityList.get(0).isFlag()) {
						Toast.makeText(CityDialogActivity.this, "最多选择八个", Toast.LENGTH_SHORT).show();
					} else {
						if (cityList.get(0).isFlag()) {
							cancelArea();
							updata(position, false);
						} else {
							// Selecting the whole province keeps only row 0 marked and flagged,
							// and returns at once without waiting for confirm.
							changArea();
							updata(position, true);
							intent.putExtra("isSelect", true);
							intent.putExtra("flag", tempPostion);
							intent.putExtra("position", position1);
							setResult(312, intent);
							finish();
						}
					}
				} else {

					// A marked row is toggled off without a limit check; its icon is hidden on the
					// tapped view as well as by the adapter refresh.
					if (tempPostion[position] == position) {
						(view.findViewById(R.id.iv_selected)).setVisibility(View.GONE);
						tempPostion[position] = -1;
						updata(position, false);
						if (tag[position].equals(cityList.get(position).getCity_name() + "|")) {
							tag[position] = "";
						}
					} else {
						calculate();
						if (count > 7) {
							Toast.makeText(CityDialogActivity.this, "最多选择八个", Toast.LENGTH_SHORT).show();
						} else {
							updata(position, true);
							ImageView imgView = (ImageView) view.findViewById(R.id.iv_selected);
							imgView.setVisibility(View.VISIBLE);
							tempPostion[position] = position;
							tag[position] = cityList.get(position).getCity_name() + "|";
						}
					}
				}
			}
		});
	}

	private void changArea() {
		for (int i = 0; i < tempPostion.length; i++) {
			if (i == 0)
				tempPostion[0] = 0;
			else
				tempPostion[i] = -1;
		}
	}

	private void cancelArea() {
		for (int i = 0; i < tempPostion.length; i++) {
			if (i == 0)
				tempPostion[0] = -1;
			else
				tempPostion[i] = -1;
		}
	}

	/**
	 * Selecting or clearing row 0 first clears every other row's flag; the adapter then redraws
	 * from cityList.
	 */
	private void updata(int pos, boolean isVisable) {
		if(pos==0){
			for(int i=0;i<cityList.size();i++){
				if(i>0){
					cityList.get(i).setFlag(false);
				}
			}
		}
		cityList.get(pos).setFlag(isVisable);
		adapter.updata(cityList);
	}



	private void cityData() {
		if (tag != null) {
			temp = "";
			for (int i = 0; i < tag.length; i++) {
				if (!tag[i].equals(""))
					temp += tag[i];
			}
			if (!StringUtils.isEmpty(temp)) {
				areas = temp.substring(0, temp.length() - 1);
			}
		}
	}

}
