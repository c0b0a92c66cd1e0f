package com.cynedor.app.main.discover.activity;

import android.os.Bundle;
import android.view.View;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.adapter.GCarListAdapter;
import com.cynedor.app.main.discover.entity.GCarEntity;
import com.cynedor.app.main.home.entity.PurchasePackageEntity;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * the activity of good car
 * 
 */
public class GoodCarActivity extends BaseActivity {

	private String TAG = "GoodCarActivity";	
	/**listview*/
	private XListView catListView;		
	/**to manage the adapter of the list*/
	private GCarListAdapter gCarListAdapter;
	/**to manage the data of the good car*/
	private ArrayList<GCarEntity> gCarEntities = new ArrayList<GCarEntity>();
	/**to manage the json*/
	private Gson gson;
	private Type listType;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first; Android throws if an activity's onCreate never calls it.
		super.onCreate(savedInstanceState);
		// The layout must be set before initView runs, or findViewById has no view tree to search.
		setContentView(R.layout.activity_good_car);
		init();//initialize all varible which used this activity 
		initTitlebar();//initialize the top of the activity
		// initView must come before loadView, which calls setAdapter on catListView and would
		// throw a NullPointerException while it is still unset.
		initView();//initialize the views of this activity
		loadView();//load data to the views of the activity
	}

	/**
	 * initialize all varible which used this activity
	 */
	private void init(){
		gson = new Gson();
		// The trailing {} keeps the generic element type past erasure so it stays readable by
		// reflection.
		listType = new TypeToken<ArrayList<PurchasePackageEntity>>() {
		}.getType();
	}
		
	/**
	 * initialize the top of the activity
	 */
	private void initTitlebar() {
		TitlebarUtil.setTitle(this, R.string.cynedor_good_car);
		TitlebarUtil.showLeftFirstButton(this,R.drawable.hed_return);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodCarActivity.this.finish();
			}
		});
	}
	
	/**
	 * initialize the views of this activity
	 */
	private void initView() {
		catListView = (XListView)findViewById(R.id.good_car_listview);
	}

	/**
	 * load data to the views of the activity
	 */
	private void loadView() {
		// The adapter is built only once, so repeated calls reuse it and only refresh its data.
		if(gCarListAdapter == null){
			gCarListAdapter = new GCarListAdapter(GoodCarActivity.this, gCarEntities);
			catListView.setAdapter(gCarListAdapter);
		}
		updateList();
	}
	
	
	
	/**
	 * 用示例数据更新好车列表
	 *
	 */
	private void updateList(){
		// The field is given a new list, not cleared, so the list passed to the adapter's
		// constructor keeps its old entries; update() hands over the new one.
		gCarEntities = new ArrayList<GCarEntity>();
		// Always yields exactly ten entries, each named "999999".
		for(int i =0;i<10;i++){
			GCarEntity gCarEntity = new GCarEntity();
			gCarEntity.setName("999999");
			gCarEntities.add(gCarEntity);
		}
		gCarListAdapter.update(gCarEntities);
	}
	
}
