package com.cynedor.app.main.discover.activity;

import android.os.Bundle;
import android.view.View;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.home.entity.PurchasePackageEntity;
import com.cynedor.app.utils.TitlebarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * product detail
 * 
 */
public class DetailsGoodsActivity extends BaseActivity {

	private String TAG = "DetailsGoodsActivity";

	private Gson gson;
	private Type listType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first; Android throws if an activity's onCreate never calls it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		// init runs before the other steps so these fields are set before anything later could
		// read them.
		init();//initialize the data of this activity
		initTitlebar();//initialize the navigation
		initView();//initialize view
		loadView();//load data
	}
	
	//initialize the data
	private void init(){
		gson = new Gson();
		// The trailing {} makes an anonymous subclass, so the element type PurchasePackageEntity
		// survives erasure and stays readable by reflection.
		listType = new TypeToken<ArrayList<PurchasePackageEntity>>() {
		}.getType();
	}
	/**
	 * initialize the navigation
	 */
	private void initTitlebar() {
		TitlebarUtil.setTitle(this, R.string.activity_good_goods);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DetailsGoodsActivity.this.finish();
			}
		});
	}
	/**
	 * initialize the view
	 */
	private void initView() {
		
		
	}

	/**
	 * load the data of view
	 */
	private void loadView() {

	}
	
}
