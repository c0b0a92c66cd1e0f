/*
 * Shows a province list with a header row for the whole country, plus a second list of the tapped
 * province's cities, where the user flags up to 8 entries; the picks are returned with result code
 * 314. Province data comes either from a "cityList" intent extra or from a network call, which
 * getMyCity and upateCityList convert. Either way the data ends up in mTempCityList, the one list
 * whose flags every click handler edits. After each change, getAreas recounts the flags into
 * count, areas and areasList, and filledData rebuilds the province rows and sidebar letters.
 */
package com.cynedor.app.main.discover.buy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.adapter.ProvinceSelectAdapter;
import com.cynedor.app.main.discover.buy.adapter.CityListAdapter;
import com.cynedor.app.main.discover.entity.NewCityList;
import com.cynedor.app.main.discover.entity.NewProvincesEntity;
import com.cynedor.app.main.discover.entity.ProvinceList;
import com.cynedor.app.main.discover.entity.SaleCityEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.CitySortModel;
import com.cynedor.app.utils.PinyinUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SideBar;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：新城市选择 省 -- 市
 */
public class NewCityAreaSortActivity extends BaseActivity{
	
	ListView mainLv,moreLv;
	SideBar sidebar;
	TextView letter_dialog;
	private ProvinceSelectAdapter adapter;
	private List<CitySortModel> SourceDateList;
	/**
	 * Scratch list that upateCityList replaces for each province it builds.
	 */
	List<NewCityList> tempList;
	
	List<NewProvincesEntity> mCityList;// 城市列表
	/**
	 * Working province list whose entry flags hold the selection; when built by upateCityList,
	 * each province's entries start with one standing for the whole province.
	 */
	List<NewProvincesEntity> mTempCityList;// 城市列表
	List<String> areasList;//城市名称集
	/**
	 * Read from the "cityList" extra, the same key this activity writes into its result.
	 */
	List<NewProvincesEntity> initList;// 城市列表
	private Intent intent;
    private List<SaleCityEntity> newCityList;
    private Type cityType;
    private Gson gson;
    /**
     * Number of flagged entries; both click handlers refuse a new pick once it reaches 8.
     */
    int count = 0;
    String areas = "";
    View heardView;
    CityListAdapter mCityListAdapter;
    /**
     * Set when the list came from the intent, telling initDataView not to rebuild mTempCityList
     * from mCityList.
     */
    boolean isHasValues = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_city_sort);
		// initTitle runs before init and cityData, so count is still 0 here and the confirm button
		// is set hidden.
		initTitle();
		initView();
		init();
		cityData();
	}
	private void initView() {
        mainLv=(ListView) findViewById(R.id.classify_mainlist);
        moreLv=(ListView) findViewById(R.id.classify_morelist);
        sidebar = (SideBar) findViewById(R.id.sidebar);
        //侧边栏导航时不显示
        sidebar.setVisibility(View.GONE);
        letter_dialog = (TextView) findViewById(R.id.letter_dialog);
        sidebar.setTextView(letter_dialog);
        
	}
	/**
	 * 初始化Title
	 */
	private void initTitle() {
		TitlebarUtil.setTitle(this, "收车区域");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NewCityAreaSortActivity.this.finish();
					}
				});
		
		if (count>0) {
			TitlebarUtil.setRightTextView(this, R.string.select_ok).setVisibility(View.VISIBLE);
		}else {
			TitlebarUtil.setRightTextView(this, R.string.select_ok).setVisibility(View.GONE);
		}
		TitlebarUtil.setRightTextView(this, R.string.select_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens until the province list is loaded. getAreas runs first so areas
				// and areasList match the current flags, even after a deselect that only
				// decremented count.
				if (mTempCityList!=null && mTempCityList.size()!=0) {
				getAreas();
				intent = new Intent();
				intent.putExtra("areaList", (Serializable) areasList);
				intent.putExtra("areas", areas);
				intent.putExtra("cityList", (Serializable) mTempCityList);
				setResult(314, intent);
				finish();
				}
				
			}
		});
	}
	
	/**
	 *  依赖网络
	 */
	private void cityData() {

		if(isNetworkConnected()){
			//当有城市列表数据传递过来时，直接显示，不从网络去拿
			if (initList!=null&&initList.size()>0) {
				// The passed list is used as it is, keeping its flags, and getAreas restores count
				// so the 8-pick limit includes earlier picks.
				mTempCityList = initList;
				getAreas();
				isHasValues = true;
				initDataView();
				initEvents();
				
			} else {
				ProgressUtil.showWaittingDialog(this);
				WebServiceUtils.getInstance().newCityList(1, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							ProgressUtil.closeWaittingDialog();
							ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
							if (apiCallResult.isSuccess()) {

								// cityType is the ArrayList<SaleCityEntity> token built in init,
								// which onCreate runs before this request is sent.
								newCityList = gson.fromJson(apiCallResult.getDataString(), cityType);
								mCityList = getMyCity(newCityList);
								initDataView();
								initEvents();
							}else {
								ToastUtil.showToast(NewCityAreaSortActivity.this, apiCallResult.getMsg(), Gravity.CENTER);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(NewCityAreaSortActivity.this, getString(R.string.msg_load_fail),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(NewCityAreaSortActivity.this, getString(R.string.msg_load_fail),
								Toast.LENGTH_SHORT).show();
					}
					
				});
			}
		}
	}

	/**
	 * Flattens the province lists of every SaleCityEntity into one list in their original order,
	 * copying only each city's name and id into new NewCityList objects.
	 */
	private List<NewProvincesEntity> getMyCity(List<SaleCityEntity> cityList) {
		List<NewProvincesEntity> newProviceList = new ArrayList<NewProvincesEntity>();
		NewProvincesEntity province = null;
		
		for (int i = 0; i < cityList.size(); i++) {
		
			for(int j = 0 ; j < cityList.get(i).getProvinceList().size(); j++){
				province = new  NewProvincesEntity();
				province.setProvinces(cityList.get(i).getProvinceList().get(j).getProvince());
				List<NewCityList> cityListBeanLists = cityList.get(i).getProvinceList().get(j).getCityList();
						if (cityListBeanLists != null && cityListBeanLists.size() > 0) {
							List<NewCityList> citiesList = new ArrayList<NewCityList>();
							NewCityList city;
							for (NewCityList cityListBean : cityListBeanLists) {
								city = new NewCityList();
								city.setCity_name(cityListBean.getCity_name());
								city.setCity_id(cityListBean.getCity_id());
								citiesList.add(city);
								}
							province.setCityList(citiesList);
						} else {
							// A province with no cities keeps an empty list, which upateCityList and
							// getAreas iterate.
							province.setCityList(new ArrayList<NewCityList>());
						}
				newProviceList.add(province);
				}
		}
		return newProviceList;
	}
	
	/**
	 * 统计用户选择的城市个数,及名称
	 */
	private void getAreas(){
		// All three outputs are reset and then rebuilt from the flags alone, so this can be called
		// after any flag change.
		count = 0;
		areas ="";
		areasList = new ArrayList<String>();
			for (int i = 0; i < mTempCityList.size(); i++) {
				List<NewCityList> lists = mTempCityList.get(i).getCityList();
				for (int j = 0; j < lists.size(); j++) {
					if(lists.get(j).isFlag()){
						areas += lists.get(j).getCity_name() +"|";
						count++;
						areasList.add(lists.get(j).getCity_name());
					}
				}
			}
			//去除最后一个|
			if (!StringUtils.isEmpty(areas)) {
				// For two flagged names A and B the loop yields "A|B|", which becomes "A|B" with
				// count 2; with nothing flagged, areas stays empty and the cut is skipped.
				areas= areas.substring(0, areas.length()-1);
			}
	}

	private void init() {
		gson = new Gson();
		cityType = new TypeToken<ArrayList<SaleCityEntity>>() {}.getType();
		initList = (List<NewProvincesEntity>) getIntent().getExtras().getSerializable("cityList");

		
	}

	/**
     * 设置右侧导航的点击事件
     * 根据 点击的导航栏 查找adapter中相应位置 
     */
	private void initEvents() {
		// 设置右侧触摸监听
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mainLv.setSelection(position+1);
				} else {
					mainLv.setSelection(0);
				}

			}
		});

	}
	
	private void initDataView() {
		// With network data, mTempCityList is built here from mCityList; with intent data it is
		// already set and keeps its flags.
		if (!isHasValues) {
				// 更新数据
			upateCityList();
		}
			
		// 生成列表数据及首字母索引
		SourceDateList = filledData(mTempCityList);

		// 为mainLv设置一个adapter
		adapter = new ProvinceSelectAdapter(this, SourceDateList);

		/**
		 * mainLv的headerView
		 */
		heardView = LayoutInflater.from(this).inflate(R.layout.headview_all_pronvinces, null);
		// The header becomes row 0, so the province rows are offset by one in the click handlers
		// below.
		mainLv.addHeaderView(heardView);
		mainLv.setAdapter(adapter);

		// 为mainLv设置点击监听器
		mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position ==0 ) {
					// Choosing the whole country appends "全国" to the current picks and returns at
					// once, unless 8 are already picked. areas is replaced by "全国", while
					// areasList keeps earlier names.
					if (count==8) {
						Toast.makeText(NewCityAreaSortActivity.this, "最多选8个", Toast.LENGTH_SHORT).show();
					}else {
						areas = "全国";
						if (areasList==null) {
							areasList = new ArrayList<String>();
							areasList.add("全国");
						}else {
							areasList.add("全国");
						}
						intent = new Intent();
						intent.putExtra("areaList", (Serializable) areasList);
						intent.putExtra("areas", areas);
						intent.putExtra("cityList", (Serializable) mTempCityList);
						setResult(314, intent);
						finish();
					}
				}else {
					//设置mainLv的点击变色
					adapter.setNowSelectedIndex(position-1);
					
					initMoreBaseAdapter(position);
				}
			}
			
		});

	}

	/**
	 * 初始化所有省 -- 市 View
	 * @param pos 点击的对应的position
	 */
	private void initMoreBaseAdapter(final int pos) {
		moreLv.setVisibility(View.VISIBLE);
		// pos is the mainLv row, so pos-1 selects the province. A new adapter and listener are
		// built each time a province row is tapped.
		mCityListAdapter = new CityListAdapter(this,mTempCityList.get(pos-1).getCityList());
		moreLv.setAdapter(mCityListAdapter);
		// 存储用户勾选的个数
		moreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Tapping a flagged entry unflags it and only decrements count; areas and
				// areasList are rebuilt later by getAreas.
				if (mTempCityList.get(pos-1).getCityList().get(position).isFlag()) {
					
					mTempCityList.get(pos - 1).getCityList().get(position).setFlag(false);
					count--;
				} else {
					
					if (count==8) {
						Toast.makeText(NewCityAreaSortActivity.this, "最多选8个", Toast.LENGTH_SHORT).show();
						return;
					}
					// Entry 0 stands for the whole province, and picking it clears the province's
					// other entries. For example, with cities X and Y flagged (count 2), tapping
					// entry 0 leaves only entry 0 flagged, and getAreas sets count to 1.
					if (position == 0) {

						for (int j = 0; j < mTempCityList.get(pos - 1).getCityList().size(); j++) {
							if (j == 0) {
								mTempCityList.get(pos - 1).getCityList().get(0).setFlag(true);
							} else {
								mTempCityList.get(pos - 1).getCityList().get(j).setFlag(false);
							}
						}
						getAreas();
					} else {
						// Picking a single city clears the whole-province entry. getAreas then
						// recounts, since that entry may have been flagged.
						mTempCityList.get(pos - 1).getCityList().get(0).setFlag(false);
						mTempCityList.get(pos - 1).getCityList().get(position).setFlag(true);
						getAreas();
					}
				}
				
				// The province row is marked when any of its entries is flagged; filledData copies
				// that mark into the left list.
				mTempCityList.get(pos-1).setFlag(isVisableClick(pos));
				
				//更新城市列表数据
				SourceDateList = filledData(mTempCityList);

				//刷新头部列表ListView
				adapter.updateListView(SourceDateList);
				//刷新更多ListView
				mCityListAdapter.updata(mTempCityList.get(pos-1).getCityList());
			}

		});
		// 刷新数据
		adapter.notifyDataSetChanged();
		mCityListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns true if at least one entry of the province at mainLv row pos is flagged, hence
	 * pos-1.
	 */
	private boolean isVisableClick(int pos){
		boolean isVisable = false;
		for (int i = 0; i < mTempCityList.get(pos-1).getCityList().size(); i++) {
			if (mTempCityList.get(pos-1).getCityList().get(i).isFlag()) {
				isVisable = true;
			}
		}
		return isVisable;
	}

	/**
	 * 更新所有选项中的省 -- 市列表
	 */
	private void upateCityList() {
		// Rebuilds the working list from fresh entries carrying names only, and puts at index 0 an
		// entry named after the province itself, which initMoreBaseAdapter treats as the
		// whole-province choice. For example, a province with two cities gets three entries.
		mTempCityList = new ArrayList<NewProvincesEntity>();
		for (int i = 0; i < mCityList.size(); i++) {
			NewCityList newCityList = new NewCityList();
			tempList = new ArrayList<NewCityList>();
			NewProvincesEntity newProvincesEntity = new NewProvincesEntity();
			newCityList.setCity_name(mCityList.get(i).getProvinces());
			tempList.add(newCityList);
			for (int j = 0; j < mCityList.get(i).getCityList().size(); j++) {
				NewCityList newCityList1 = new NewCityList();
				newCityList1.setCity_name(mCityList.get(i).getCityList().get(j).getCity_name());
				tempList.add(newCityList1);
			}
			newProvincesEntity.setProvinces(mCityList.get(i).getProvinces());
			newProvincesEntity.setCityList(tempList);
			mTempCityList.add(newProvincesEntity);

		}
	}

	
	/**
	 * 为ListView填充数据
	 * @param date
	 * @return List<CitySortModel>
	 */
	private List<CitySortModel> filledData(List<NewProvincesEntity> date) {
		// Makes one row per province in input order, so row indexes stay aligned with
		// mTempCityList; the sort letters fill the sidebar index but do not reorder rows.
		List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
		ArrayList<String> indexString = new ArrayList<String>();
		for (int i = 0; i < date.size(); i++) {
			CitySortModel sortModel = new CitySortModel();
			sortModel.setName(date.get(i).getProvinces());
			sortModel.setFlag(date.get(i).isFlag());
			// 汉字转换成拼音
			String pinyin;
			// 重庆 gets a fixed spelling instead of the PinyinUtils result.
			if (date.get(i).getProvinces().equals("重庆")) {
				pinyin = "CHONGQING";
			} else {
				pinyin = PinyinUtils.getPingYin(date.get(i).getProvinces());
			}
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
				if (!indexString.contains(sortString)) {
					indexString.add(sortString);
				}
			}

			mSortList.add(sortModel);
		}
		// 将首字母按照A-Z排序
		Collections.sort(indexString);
		// After sorting, "*" is put first; for example, letters B, A, B give ["*", "A", "B"].
		indexString.add(0, "*");
		sidebar.setIndexText(indexString);
		return mSortList;

	}
}
