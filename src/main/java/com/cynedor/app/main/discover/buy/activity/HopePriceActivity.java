/*
 * Lets the user pick an expected price range and returns it to the calling activity with result
 * code 306 and the int extras "minPrice" and "maxPrice". The range comes either from one of eight
 * preset rows in the list, or from the two input boxes, which the confirm button checks. Both
 * paths write into the same shared intent before the activity finishes.
 */
package com.cynedor.app.main.discover.buy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.buy.adapter.ListAdapter;
import com.cynedor.app.utils.TitlebarUtil;
import com.google.gson.Gson;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 期望价格选择
 */
public class HopePriceActivity extends BaseActivity implements View.OnClickListener{
	Gson gson;
	private TextView tv_sure_price;
	private EditText edit_min_price,edit_max_price;
	private String minPrice,maxPrice;
	private ListView listview;
	private ListAdapter adapter;
	/**
	 * Created once in init and reused by both the confirm button and the list rows, so it must
	 * exist before either listener fires; onCreate calls init first.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hope_price);
		init();
		initView();
		initTitle();
		initData();
		myItemClick();
	}
	
	private void init(){
		gson = new Gson();
		intent = new Intent();
	}
	
	private void initView(){
		edit_min_price = (EditText) findViewById(R.id.edit_min_price);
		edit_max_price = (EditText) findViewById(R.id.edit_max_price);
		tv_sure_price = (TextView) findViewById(R.id.tv_sure_price);
		listview = (ListView) findViewById(R.id.price_listview);
		tv_sure_price.setOnClickListener(this);
	}
	
		private void initTitle(){
			TitlebarUtil.setTitle(this, "期望价格");
			TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HopePriceActivity.this.finish();
				}
			});
		}
		
		private void initData(){
			// Row order matters: myItemClick maps each position to a fixed min/max pair, so adding
			// or reordering rows here needs the same change there.
			List<String > data = new ArrayList<String>();
			data.add("3万元以下");
			data.add("3-5万元");
			data.add("5-8万元");
			data.add("8-12万元");
			data.add("12-18万元");
			data.add("18-24万元");
			data.add("24-40万元");
			data.add("40万元以上");
			adapter = new ListAdapter(data,this);
			listview.setAdapter(adapter);
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure_price:
			minPrice = edit_min_price.getText().toString();
			maxPrice = edit_max_price.getText().toString();
			
			if(StringUtils.isEmpty(minPrice) && StringUtils.isEmpty(maxPrice)){
				 Toast.makeText(this,"请输入您期望售价金额！",Toast.LENGTH_SHORT).show();
				return;
			}
			// With only a max typed, min becomes 0; for example, a max of "5" alone gives the
			// range 0..5.
			if((StringUtils.isEmpty(minPrice))&&(!StringUtils.isEmpty(maxPrice))){
				 maxPrice = edit_max_price.getText().toString();
				 minPrice = "0";
			}
			// With only a min typed, max becomes 0, so "8" alone returns min 8 with no upper
			// limit, the same shape as the last preset row.
			if((!StringUtils.isEmpty(minPrice))&&(StringUtils.isEmpty(maxPrice))){
				maxPrice = "0";
				minPrice = edit_min_price.getText().toString();
			}
			try {
				// Both boxes are parsed as whole numbers. Text such as "3.5", or a value beyond
				// int range, throws and reaches the catch, which keeps the screen open with a
				// toast.
				int  min = Integer.parseInt(minPrice);
				int  max = Integer.parseInt(maxPrice);
				// 最大金额为0表示不限上限
				if(max != 0 && min>max){
					Toast.makeText(this,"最小金额不能大于最大金额！",Toast.LENGTH_SHORT).show();
					return;
				}
				// These use the same units as the preset rows, so typing 3 and 5 returns exactly
				// what the "3-5万元" row returns.
				intent.putExtra("minPrice", min);
				intent.putExtra("maxPrice", max);
				setResult(306, intent);
				finish();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(this,"请输入有效的整数金额！",Toast.LENGTH_SHORT).show();
			}
			
			
			break;

		default:
			break;
		}
	}
	
	private void myItemClick(){
	      listview .setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each position returns the numbers shown in its row label. The first row uses 0
				// as its minimum, and the last row returns 40 with max 0, meaning no upper bound.
				switch (position) {
				case 0:
					intent.putExtra("minPrice", 0);
					intent.putExtra("maxPrice", 3);
					setResult(306, intent);
					finish();
					break;
				case 1:
					intent.putExtra("minPrice", 3);
					intent.putExtra("maxPrice", 5);
					setResult(306, intent);
					finish();
					break;
				case 2:
					intent.putExtra("minPrice", 5);
					intent.putExtra("maxPrice", 8);
					setResult(306, intent);
					finish();
					break;
				case 3:
					intent.putExtra("minPrice", 8);
					intent.putExtra("maxPrice", 12);
					setResult(306, intent);
					finish();
					break;
				case 4:
					intent.putExtra("minPrice", 12);
					intent.putExtra("maxPrice", 18);
					setResult(306, intent);
					finish();
					break;
				case 5:
					intent.putExtra("minPrice", 18);
					intent.putExtra("maxPrice", 24);
					setResult(306, intent);
					finish();
					break;
				case 6:
					intent.putExtra("minPrice", 24);
					intent.putExtra("maxPrice", 40);
					setResult(306, intent);
					finish();
					break;
				case 7:
					intent.putExtra("minPrice", 40);
					intent.putExtra("maxPrice", 0);
					setResult(306, intent);
					finish();
					break;

				default:
					break;
				}
			}
		});
	}

}
