/*
 * Shows a screen titled from a string resource, with a left title bar button that ends it.
 * onCreate sets the layout, then builds a Gson instance and a generic list Type, sets up the title
 * bar, and then runs the view and data steps.
 */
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
 * good things
 * 
 */
public class GoodThingsActivity extends BaseActivity {

	private String TAG = "GoodThingsActivity";

	private Gson gson;
	private Type listType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		init();//initial data
		initTitlebar();//initial navigation
		initView();//initial interface
		loadView();//load data
	}
	
	//initial data
	private void init(){
		gson = new Gson();
		// An anonymous TypeToken subclass is needed here so the Type keeps its element class
		// PurchasePackageEntity instead of becoming a raw ArrayList.
		listType = new TypeToken<ArrayList<PurchasePackageEntity>>() {
		}.getType();
	}
	/**
	 * initialize navigation
	 */
	private void initTitlebar() {
		TitlebarUtil.setTitle(this, R.string.activity_good_thing);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() ends this screen, returning the user to the one beneath it.
				GoodThingsActivity.this.finish();
			}
		});
	}
	/**
	 * initialize interface
	 */
	private void initView() {
		
		
	}

	/**
	 * load data
	 */
	private void loadView() {

	}
	
}
