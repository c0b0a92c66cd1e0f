/*
 * Shows a screen with a title bar and a left button that closes it. onCreate sets the layout
 * first, then builds a Gson instance with a Type for a list of purchase package entities, sets up
 * the title bar, and then calls the view and loading steps.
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
 * thing details
 * 
 */
public class DetailsThingsActivity extends BaseActivity {

	private String TAG = "DetailsThingsActivity";

	private Gson gson;
	private Type listType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		init();//data initialize
		initTitlebar();//navigation initialize
		initView();//view initialize
		loadView();//data loading
	}
	
	//data initialize
	private void init(){
		gson = new Gson();
		// Subclassing TypeToken anonymously is what lets getType() return
		// ArrayList<PurchasePackageEntity> with its element type, not just the raw ArrayList.
		listType = new TypeToken<ArrayList<PurchasePackageEntity>>() {
		}.getType();
	}
	/**
	 * navigation initialize
	 */
	private void initTitlebar() {
		TitlebarUtil.setTitle(this, R.string.cynedor_good_car);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing through finish() returns the user to the previous screen in the back
				// stack.
				DetailsThingsActivity.this.finish();
			}
		});
	}
	/**
	 * view initialize
	 */
	private void initView() {
		
		
	}

	/**
	 * data loading
	 */
	private void loadView() {

	}
	
}
