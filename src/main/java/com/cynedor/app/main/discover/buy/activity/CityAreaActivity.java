/*
 * Lets the user pick up to eight vehicle-collection areas from a list of provinces. The list is
 * either the one passed in under "cityList" or one downloaded and converted. The provinces sit
 * below a header row that stands for the whole country. Tapping a province opens
 * CityDialogActivity for its cities, and the mark array it returns is written into mTempCityList
 * by setTag. After each change, getAreas recounts the flagged entries and rebuilds areas and
 * areasList. The confirm button or the header row then returns them with result code 314.
 * mTempCityList is the state that every step reads and edits.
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

public class CityAreaActivity extends BaseActivity {

	private ProvinceSelectAdapter adapter;
	private Intent intent;
	ListView listView;
	SideBar sidebar;
	TextView letter_dialog;
	/**
	 * List supplied by the caller, already carrying flags from an earlier choice; when it is
	 * non-empty it becomes mTempCityList directly.
	 */
	List<NewProvincesEntity> initList;
	/**
	 * Provinces built from the downloaded data by getMyCity; it is only read by upateCityList.
	 */
	List<NewProvincesEntity> mCityList;
	/**
	 * Working list behind the adapter; as built by upateCityList, each province's city list starts
	 * with an entry named after the province itself, which stands for the whole province.
	 */
	List<NewProvincesEntity> mTempCityList;
	List<NewCityList> tempList;
	/**
	 * Last dialog's report of whether any row is still marked; setTag copies it onto that
	 * province's flag.
	 */
	boolean isSelect=false;
	/**
	 * Number of flagged entries across all provinces, as last recomputed by getAreas; it is passed
	 * to the dialog and checked against 8 for the header row.
	 */
	int count=0;
	View heardView;
	String areas="";
	List<String> areasList;
	/**
	 * True when initList was reused, so initDataView keeps that list instead of rebuilding it from
	 * mCityList.
	 */
	boolean isHasValues = false;
	/**
	 * Per-city marks from the dialog: index i holds i when row i is selected and -1 otherwise.
	 */
	private int[] tempPostion;
	private List<SaleCityEntity> newCityList;
	private Gson gson;
	private Type cityType;
	/**
	 * Adapter rows, one per province in mTempCityList order.
	 */
	private List<CitySortModel> SourceDateList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_area);
		initTitle();
		init();
		initView();
		cityData();
		
	}

	private void init() {
		gson=new Gson();
		cityType=new TypeToken<ArrayList<SaleCityEntity>>(){}.getType();
		initList = (List<NewProvincesEntity>) getIntent().getExtras().getSerializable("cityList");
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview_province);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		letter_dialog = (TextView) findViewById(R.id.letter_dialog);
		sidebar.setTextView(letter_dialog);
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
		if(count>0){
			TitlebarUtil.setRightTextView(this,R.string.select_ok).setVisibility(View.VISIBLE);
		}else{
			TitlebarUtil.setRightTextView(this,R.string.select_ok).setVisibility(View.GONE);
		}
		
		TitlebarUtil.setRightTextView(this,R.string.select_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler does nothing until a list exists; getAreas runs first so the
						// returned extras match the current flags.
						if(mTempCityList!=null && mTempCityList.size()!=0){
							getAreas();
							intent=new Intent();
							intent.putExtra("areaList",(Serializable)areasList);
							intent.putExtra("areas", areas);
							intent.putExtra("cityList",(Serializable)mTempCityList);
							setResult(314,intent);
							finish();
						}
					}	
				});
	}

	private void cityData() {
		// Without a network connection nothing is loaded and the list stays empty.
		if (isNetworkConnected()) {
			if(initList!=null && initList.size()>0){
				mTempCityList=initList;
				// A reused list already carries flags, so getAreas restores count and areas before
				// the list is shown.
				getAreas();
				isHasValues=true;
				initDataView();
				initEvents();
			}else{
				ProgressUtil.showWaittingDialog(this);
				WebServiceUtils.getInstance().newCityList(1, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response!=null) {
							ProgressUtil.closeWaittingDialog();
							ApiCallResult<Object> result = URLTools.getCommonApiResult(response);
							if(result.isSuccess()){
								// The data string is parsed as an ArrayList<SaleCityEntity>
								// through cityType, and getMyCity flattens the groups into one
								// province list; initDataView later adds the whole-province
								// entries.
								newCityList = gson.fromJson(result.getDataString(), cityType);
								mCityList = getMyCity(newCityList);
								initDataView();
								initEvents();
								
							}else{
								ToastUtil.showToast(CityAreaActivity.this, result.getMsg(), Gravity.CENTER);
							}
						}
					}

					// Both failure overloads, one for an array error body and one for an object
					// error body, close the wait dialog and show the same load-failure toast.
					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(CityAreaActivity.this,
								getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(CityAreaActivity.this,
								getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
					}

				});
			}
		}
	}

	private void initDataView() {
		if(!isHasValues){
			upateCityList();
		}
		SourceDateList = filledData(mTempCityList);
		adapter = new ProvinceSelectAdapter(this, SourceDateList);
		heardView = LayoutInflater.from(this).inflate(R.layout.headview_all_pronvinces, null);
		// The header takes list position 0, which shifts every adapter row by one; the click
		// handler uses position - 1 and the sidebar uses position + 1 for that reason.
		listView.addHeaderView(heardView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					// Choosing the whole country is refused only when exactly 8 entries are
					// already flagged.
					if (count == 8) {
						Toast.makeText(CityAreaActivity.this, "最多选8个",
								Toast.LENGTH_SHORT).show();
					}
					else {
						// areas becomes just "全国", but areasList keeps any names getAreas
						// collected and gets "全国" appended.
						areas = "全国";
						if(areasList==null){
							areasList= new ArrayList<String>();
							areasList.add("全国");
						}else{
							areasList.add("全国");
						}
						intent=new Intent();
						intent.putExtra("areaList",(Serializable)areasList);
						intent.putExtra("areas", areas);
						intent.putExtra("cityList",(Serializable)mTempCityList);
						setResult(314,intent);
						finish();
					}
				}else{
					intent = new Intent(CityAreaActivity.this,CityDialogActivity.class);
					// position - 1 indexes mTempCityList directly because filledData keeps list
					// order; the dialog echoes the index back so onActivityResult knows which
					// province to update.
					intent.putExtra("cityList", (Serializable)(mTempCityList.get(position - 1).getCityList()));
					intent.putExtra("count", count);
					intent.putExtra("position", (position - 1));
					startActivityForResult(intent, 311);
				}
			}
		});
	}
	
	
	/**
	 * Rebuilds mTempCityList from mCityList. Each province gets a new city list: first an entry
	 * named after the province, then new copies of its cities that carry only the name, without
	 * the id. Example: province P with cities X and Y becomes P with [P, X, Y].
	 */
	private void upateCityList() {
		mTempCityList= new ArrayList<NewProvincesEntity>();
		for (int i = 0; i < mCityList.size(); i++) {
			NewCityList mCity = new NewCityList();
			tempList = new ArrayList<NewCityList>();
			NewProvincesEntity city = new NewProvincesEntity();
			mCity.setCity_name(mCityList.get(i).getProvinces());
			tempList.add(mCity);
			for (int j = 0; j < mCityList.get(i).getCityList().size(); j++) {
				NewCityList myCity = new NewCityList();
				myCity.setCity_name(mCityList.get(i).getCityList().get(j).getCity_name());
				tempList.add(myCity);
			}
			city.setProvinces(mCityList.get(i).getProvinces());
			city.setCityList(tempList);
			mTempCityList.add(city);
		}
	}

	/**
	 * Walks every city of every province, counts the flagged ones, and collects their names into
	 * areasList and a "|"-joined areas string. Example: flagged X and Y build "X|Y|", which is cut
	 * to "X|Y", with count 2. A flagged first entry contributes the province name. With nothing
	 * flagged, areas stays "" and count is 0.
	 */
	private void getAreas(){
		count=0;
		areas = "";
		areasList= new ArrayList<String>();
		for(int i=0;i<mTempCityList.size();i++){
			List<NewCityList> run=mTempCityList.get(i).getCityList();
			for(int j=0;j<run.size();j++){
				if (run.get(j).isFlag()) {
					areas += run.get(j).getCity_name() + "|";
					count++;
					areasList.add(run.get(j).getCity_name());
				}
			}
		}
		if(!StringUtils.isEmpty(areas)){
			areas = areas.substring(0, areas.length() - 1);
		}
	}
	
	/**
	 * Applies one dialog result to province position only. Its flag takes isSelect, and city j is
	 * flagged exactly when tempPostion[j] is not -1. The dialog builds tempPostion from this same
	 * city list, so the lengths match. When tempPostion is null, the city flags are left as they
	 * were.
	 */
	private void setTag(int position) {
		if (mTempCityList.size() > 0) {
			for(int i=0;i<mTempCityList.size();i++){
				if(i==position){
					mTempCityList.get(i).setFlag(isSelect);
					for(int j=0;j<mTempCityList.get(i).getCityList().size();j++){
						if(tempPostion!=null){
							if (tempPostion[j] != -1) {
								mTempCityList.get(i).getCityList().get(j).setFlag(true);
							} else {
								mTempCityList.get(i).getCityList().get(j).setFlag(false);
							}
						}
					}
				}
			}
		}
	}
	
	private void initEvents() {
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// The adapter maps the touched letter to a row, and +1 skips the header; -1 means
				// no province under that letter, and the list scrolls to the top.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					listView.setSelection(position + 1);
				}else{
					listView.setSelection(0);
				}
			}
		});
	}
	
	/**
	 * Flattens each group's provinces into one list, copying each city's name and id into new
	 * objects; a province whose city list is null is added without setCityList being called.
	 */
	private List<NewProvincesEntity> getMyCity( List<SaleCityEntity> cityList){
		List<NewProvincesEntity> newProviceList= new ArrayList<NewProvincesEntity>();
		for (int i = 0; i < cityList.size(); i++) {
			for (int j = 0; j < cityList.get(i).getProvinceList().size(); j++) {
				NewProvincesEntity province = new NewProvincesEntity();
				province.setProvinces(cityList.get(i).getProvinceList().get(j).getProvince());
				List<NewCityList> cityListBeanLists = cityList.get(i).getProvinceList().get(j).getCityList();
				if (cityListBeanLists != null) {
					List<NewCityList> citiesList = new ArrayList<NewCityList>();
					for (NewCityList cityListBean : cityListBeanLists) {
						NewCityList city = new NewCityList();
						city.setCity_name(cityListBean.getCity_name());
						city.setCity_id(cityListBean.getCity_id());
						citiesList.add(city);
					}
					province.setCityList(citiesList);
				}
				newProviceList.add(province);
			}
		}
		return newProviceList;
		
	}
	
	/**
	 * Makes one sort model per province in input order, without sorting the rows, holding the
	 * name, the flag and the upper-cased first pinyin letter.
	 */
	private List<CitySortModel> filledData(List<NewProvincesEntity> date) {
		List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
		ArrayList<String> indexString = new ArrayList<String>();
		for (int i = 0; i < date.size(); i++) {
			CitySortModel sortModel = new CitySortModel();
			sortModel.setName(date.get(i).getProvinces());
			sortModel.setFlag(date.get(i).isFlag());
			String pinyin = "";
			// Chongqing's spelling is fixed here so its initial is always C, whatever PinyinUtils
			// returns.
			if (date.get(i).getProvinces().equals("重庆")) {
				pinyin = "CHONGQING";
			} else {
				pinyin = PinyinUtils.getPingYin(date.get(i).getProvinces());
			}
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// A province whose initial is not A-Z gets no sort letter and adds nothing to the
			// sidebar index.
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
				if (!indexString.contains(sortString)) {
					indexString.add(sortString);
				}
			}
			mSortList.add(sortModel);
		}
		// Letters are unique, sorted, and then "*" is put first; for example, initials B, A, B
		// give "*", "A", "B".
		Collections.sort(indexString);
		indexString.add(0, "*");
		sidebar.setIndexText(indexString);
		return mSortList;

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the dialog's 312 result is handled; its back button finishes without setting a
		// result, so nothing changes then.
		if (requestCode == 311 && resultCode == 312) {
			isSelect = data.getBooleanExtra("isSelect",true);
			tempPostion = data.getIntArrayExtra("flag");
			positionflag = data.getIntExtra("position",0);

			// setTag must run before filledData so the redrawn province flag is current; getAreas
			// then refreshes count for the next dialog.
			setTag(positionflag);
			SourceDateList = filledData(mTempCityList);
			adapter.updateListView(SourceDateList);
			getAreas();
		}
	}
	
	/**
	 * Province index reported by the last dialog result.
	 */
	int positionflag;
}
