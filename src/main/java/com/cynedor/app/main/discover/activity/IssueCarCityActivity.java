/*
 * Lets the user pick the city to publish a car in and returns it under result code 26 as the
 * "cityEntity" extra. Province data comes from the CityDataHolder cache or, if that is empty, from
 * the server, and is then cached. getProvince flattens it into cities, and filledData turns those
 * into pinyin-sorted list rows while also building the side-bar letter index. A header row shows
 * the city found by AMap location, which can be tapped to pick it directly. Typing in the search
 * box filters the rows by name or pinyin. Location starts in init and stops once a city name
 * arrives or when the screen stops.
 */
package com.cynedor.app.main.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.entity.NewCityEntity;
import com.cynedor.app.main.discover.entity.NewCityList;
import com.cynedor.app.main.tool.adapter.SortAdapter;
import com.cynedor.app.main.tool.entity.CityDataHolder;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.AddressUtils;
import com.cynedor.app.utils.CitySortModel;
import com.cynedor.app.utils.PinyinComparator;
import com.cynedor.app.utils.PinyinUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SideBar;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.ToastUtil;
import com.cynedor.app.view.MyGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布车源选择城市
 *
 */
public class IssueCarCityActivity extends BaseActivity {

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ListView sortListView;
	private MaterialEditText mEtCityName;

	private Gson gson;
	/**
	 * The target type Gson uses to parse the server's data string into an ArrayList of
	 * NewCityEntity.
	 */
	private Type listType;
	private List<NewCityEntity> newList;

	private LinearLayout head_item, empty;
	private TextView current_city;
	/**
	 * The located city name with its last character removed; it stays null until a fix arrives,
	 * and is matched to list entries by exact equality with getCity_name.
	 */
	private String locCity;

	// 根据拼音来排列ListView里面的数据类
	private List<CitySortModel> SourceDateList;
	NewCityEntity newCityEntity;
	/**
	 * The most recently chosen city, which is sent back as the "cityEntity" extra.
	 */
	private NewCityList newCitylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_car_city);
		// The cache is read before loadData so that a list fetched earlier avoids a network
		// request.
		newList = CityDataHolder.getInstance().getNewData();
		init();
		initTitle();
		initViews();
		loadData();
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "选择城市");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		gson = new Gson();
		listType = new TypeToken<ArrayList<NewCityEntity>>() {
		}.getType();
		// Location starts before the views exist, which is why the listener checks current_city
		// for null.
		AddressUtils.initLocationClient(this);
		AddressUtils.startLocation(locationListener);
	}

	private void loadData() {

		// Only a null cache triggers a fetch; a non-null but empty list is shown as it is.
		if (newList != null) {
			List<NewCityList> mCityList = getProvince(newList);
			setAdapter(mCityList);
		} else {
			getCityInfo();
		}
	}

	private void getCityInfo() {
		// Without a network connection no request is sent and no adapter is set.
		if (isNetworkConnected()) {
			ProgressUtil.showWaittingDialog(this);
			WebServiceUtils.getInstance().cityList(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					if (response != null) {
						ProgressUtil.closeWaittingDialog();
						ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
						if (apiCallResult.isSuccess()) {
							newList = gson.fromJson(apiCallResult.getDataString(), listType);
							// Stores the parsed list in the shared holder so that later openings
							// of this screen skip the request.
							CityDataHolder.getInstance().setNewData(newList);
							List<NewCityList> mCityList = getProvince(newList);
							setAdapter(mCityList);
						} else {
							ToastUtil.showToast(IssueCarCityActivity.this, apiCallResult.getMsg(), Gravity.CENTER);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					ProgressUtil.closeWaittingDialog();
					Toast.makeText(IssueCarCityActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation loc) {
			// 去掉城市名末尾的"市"字
			String city = loc.getCity();
			// For example, a three-character name keeps its first two characters, while an empty
			// or null name passes through unchanged.
			locCity = TextUtils.isEmpty(city) ? city : city.substring(0, city.length() - 1);
			if (current_city != null) {
				if (TextUtils.isEmpty(locCity)) {
					current_city.setText("定位中...");
				} else {
					current_city.setText(locCity);
					// Location stops on the first non-empty city; an empty result keeps listening
					// and shows the placeholder text.
					AddressUtils.stopLocation();
				}
			}
		}
	};

	private void initViews() {
		mEtCityName = (MaterialEditText) findViewById(R.id.et_search);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		empty = (LinearLayout) findViewById(R.id.empty);
		initDatas();
	}

	private void setAdapter(List<NewCityList> mCityList) {
		// filledData also builds the side-bar index, and the rows are sorted before the adapter
		// wraps them, so the adapter's letter sections line up with the sorted order.
		SourceDateList = filledData(mCityList);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, new PinyinComparator());
		adapter = new SortAdapter(this, SourceDateList);
		// The header is added before the adapter, so list position 0 is the header and adapter
		// item i sits at list position i + 1.
		sortListView.addHeaderView(initHeadView(mCityList));
		sortListView.setAdapter(adapter);
		sortListView.setEmptyView(empty);
		initEvents(mCityList);
		// If a location is already known at this point, the result is preset without finishing, so
		// leaving with the back button still returns the located city.
		initLocationCity(mCityList);
	}

	public void initLocationCity(List<NewCityList> cityList) {
		for (int i = 0; i < cityList.size(); i++) {

			if (!TextUtils.isEmpty(locCity)) {
				if (locCity.equals(cityList.get(i).getCity_name())) {
					newCitylist = cityList.get(i);
					if (!TextUtils.isEmpty(locCity)) {
						if (newCitylist != null) {
							Intent intent = new Intent();
							intent.putExtra("cityEntity", newCitylist);
							setResult(26, intent);
						}
					} else {
						ToastUtil.showToast(this, "正在定位...");
					}
				}
			}
		}

	}

	private List<NewCityList> getProvince(List<NewCityEntity> cityList) {
		List<NewCityList> province = new ArrayList<NewCityList>();
		// Flattens the provinces into one list, keeping province order and, within each province,
		// city order.
		for (int i = 0; i < cityList.size(); i++) {
			for (int j = 0; j < cityList.get(i).getCityList().size(); j++) {
				province.add(cityList.get(i).getCityList().get(j));
			}
		}
		return province;
	}

	private void initEvents(final List<NewCityList> cityList) {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// The + 1 skips the header row; -1 means no city starts with that letter, so
					// the list scrolls to the top.
					sortListView.setSelection(position + 1);
				} else {
					sortListView.setSelection(0);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so clicks on it are ignored here; the header's own
				// city button handles picking the located city.
				if (position == 0) {
					{
						return;
					}
				} else {
					for (int i = 0; i < cityList.size(); i++) {

						// position − 1 turns the list position into an adapter index; the search
						// is by name, so the first city with a matching name wins.
						if (((CitySortModel) adapter.getItem(position - 1)).getName().equals(cityList.get(i).getCity_name())) {
							newCitylist = cityList.get(i);
							break;
						}
					}
					Intent intent = new Intent();
					intent.putExtra("cityEntity", newCitylist);
					setResult(26, intent);
					finish();
				}
			}
		});
		mEtCityName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initDatas() {
		sideBar.setTextView(dialog);
	}

	private View initHeadView(final List<NewCityList> cityList) {
		View headview = getLayoutInflater().inflate(R.layout.headview, null);
		head_item = (LinearLayout) headview.findViewById(R.id.item_container);
		head_item.setVisibility(View.VISIBLE);
		TextView tv_favor_city_item = (TextView) headview.findViewById(R.id.tv_favor_city_item);
		tv_favor_city_item.setVisibility(View.GONE);
		MyGridView gv_favor_city = (MyGridView) headview.findViewById(R.id.gv_favor_city);
		gv_favor_city.setVisibility(View.GONE);
		TextView tv_hot_city_item = (TextView) headview.findViewById(R.id.tv_hot_city_item);
		tv_hot_city_item.setVisibility(View.GONE);
		current_city = (TextView) headview.findViewById(R.id.btn_city_name);
		current_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!TextUtils.isEmpty(locCity)) {
					for (int i = 0; i < cityList.size(); i++) {

						// If no city name equals locCity, the click does nothing; a match sets
						// result 26 and closes the screen.
						if (locCity.equals(cityList.get(i).getCity_name())) {
							newCitylist = cityList.get(i);
							if (newCitylist != null) {
								Intent intent = new Intent();
								intent.putExtra("cityEntity", newCitylist);
								setResult(26, intent);
								finish();
							}
						}

					}
				} else {
					ToastUtil.showToast(IssueCarCityActivity.this, "正在定位...");
				}
			}
		});

		GridView mGvCity = (GridView) headview.findViewById(R.id.gv_hot_city);
		mGvCity.setVisibility(View.GONE);
		return headview;
	}

	private void filterData(String filterStr) {
		List<CitySortModel> mSortList = new ArrayList<>();

		// An empty query shows the full list again along with the header and side bar, which are
		// hidden while filtering.
		if (TextUtils.isEmpty(filterStr)) {
			mSortList = SourceDateList;
			head_item.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.VISIBLE);
		} else {
			mSortList.clear();
			head_item.setVisibility(View.GONE);
			sideBar.setVisibility(View.GONE);

			for (CitySortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches if its name contains the query, ignoring case, or if the pinyin of
				// its name starts with the query.
				if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1
						|| PinyinUtils.getPingYin(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
					mSortList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(mSortList, new PinyinComparator());
		// Only the adapter's list changes; SourceDateList keeps every city for the next query.
		adapter.updateListView(mSortList);
	}

	/**
	 * 为ListView填充数据
	 */
	private List<CitySortModel> filledData(List<NewCityList> date) {
		List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
		ArrayList<String> indexString = new ArrayList<>();
		for (int i = 0; i < date.size(); i++) {
			CitySortModel sortModel = new CitySortModel();
			sortModel.setName(date.get(i).getCity_name());
			// The sort letter is the upper-cased first character of the city's pinyin, so each
			// city needs a non-empty pinyin; a row whose letter is outside A–Z gets no sort letter
			// but is still listed.
			String sortString = date.get(i).getPinyin().substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
				// Each letter appears in the index only once, however many cities share it.
				if (!indexString.contains(sortString)) {
					indexString.add(sortString);
				}
			}

			mSortList.add(sortModel);
		}
		Collections.sort(indexString);
		// The extra top entry for the header is inserted after sorting, so it always stays first
		// in the side bar.
		indexString.add(0, "当");
		sideBar.setIndexText(indexString);
		return mSortList;

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Location is stopped whenever the screen leaves view, even if the listener already
		// stopped it after a fix.
		AddressUtils.stopLocation();
	}

}
