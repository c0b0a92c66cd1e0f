/*
 * Shows a screen with a title bar whose left button closes it. onCreate sets the layout, then
 * builds a Gson instance and a list Type, sets the title and button, and last runs the view and
 * loading steps in that order.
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
 * 好友详情界面
 * 
 */
public class DetailsFriendsActivity extends BaseActivity {

	private String TAG = "DetailsFriendsActivity";

	private Gson gson;
	private Type listType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		init();//初始化数据
		initTitlebar();//初始化导航
		initView();//初始化界面
		loadView();//读取数据
	}
	
	private void init(){
		gson = new Gson();
		// The anonymous TypeToken subclass keeps the full generic type
		// ArrayList<PurchasePackageEntity>, which erasure would drop from a plain class literal.
		listType = new TypeToken<ArrayList<PurchasePackageEntity>>() {
		}.getType();
	}
	/**
	 * 导航栏初始化
	 */
	private void initTitlebar() {
		TitlebarUtil.setTitle(this, R.string.activity_good_car);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() ends this activity, so the user goes back to the screen beneath it.
				DetailsFriendsActivity.this.finish();
			}
		});
	}
	/**
	 * 控件初始化
	 */
	private void initView() {
		
		
	}

	/**
	 * 界面数据加载
	 */
	private void loadView() {

	}
	
}
