/*
 * Builds and shows a drop-down popup for picking a sale region. It has a header row for the whole
 * country and the current located city, an alphabetical province list with a letter side bar, and
 * a second panel listing the cities of the chosen province. Province data comes either from the
 * list passed to the constructor or from a network request, and getProvince flattens it into
 * mCityList, which every click handler indexes. Province clicks leave their state in
 * provincePosition and city, so a province must be clicked before its city panel or whole-province
 * button is used. Each choice is reported through OnMenuClick as a position, an id string and a
 * display name, and then the popup is dismissed, which resets the dimmed container and the
 * selector arrow.
 */
package com.cynedor.app.main.discover.buy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.cynedor.app.R;
import com.cynedor.app.main.discover.OnMenuClick;
import com.cynedor.app.main.discover.adapter.NewCitySortAdapter;
import com.cynedor.app.main.discover.adapter.ProvinceSelectAdapter;
import com.cynedor.app.main.discover.entity.NewCityList;
import com.cynedor.app.main.discover.entity.NewProvincesEntity;
import com.cynedor.app.main.discover.entity.SaleCityEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.AddressUtils;
import com.cynedor.app.utils.CitySortModel;
import com.cynedor.app.utils.DensityUtil;
import com.cynedor.app.utils.PinyinUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.SideBar;
import com.cynedor.app.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCityMenuHelper {

	/**
	 * Flattened provinces in the same order as SourceDateList, so adapter index i and mCityList
	 * index i name the same province; every click handler relies on this alignment.
	 */
	List<NewProvincesEntity> mCityList;

	private ListView listView;
	private View topView;
	private Context mContext;

	private FrameLayout container;


	private List<CitySortModel> SourceDateList;
	private PopupWindow popupWindow;
	TextView letter_dialog;
	private SideBar sidebar;
	private ProvinceSelectAdapter adapter;
	View dialogView;
	private TextView current_city;
	private TextView btn_all_city;
	private ListView citylistView;
	TextView dialog_province;
	/**
	 * Raw ListView position of the last clicked province, header included, so lookups into
	 * mCityList use provincePosition - 1. It stays 0 until a province row is clicked.
	 */
	private int provincePosition = 0;

	private Gson gson = new Gson();
	private LinearLayout empty;
	//位置缓存
	private String locCity;

	ArrayList<String> cityNameList;
	View headView;
	GridView mGvCity;
	WindowManager mWindowManager;
	NewCitySortAdapter newCitySortAdapter;
	private NewProvincesEntity newCitylist;
	TextView textView;

	/**
	 * Fills locCity from each location update and shows it in the header; once a non-empty name
	 * arrives, location updates are stopped.
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			String cityName = loc.getCity();
			// 去掉城市名末尾的"市"
			locCity = TextUtils.isEmpty(cityName) ? cityName : cityName.substring(0,cityName.length()-1);
			// For example 杭州市 becomes 杭州, the form later compared with city_name on a header
			// click. current_city is null until initListView has run, so early updates only fill
			// locCity.
			if (current_city != null) {
				if (TextUtils.isEmpty(locCity)) {
					current_city.setText("定位中...");
				} else {
					current_city.setText(locCity);
					AddressUtils.stopLocation();
				}
			}
		}


	};
	/**
	 * Pipe-joined city ids of the chosen province, built by allProvinceId and set back to empty
	 * after each report so ids do not pile up across choices.
	 */
	private String city="";

	TextView tv_favor_city_item;
	TextView tv_city_select;

	Type favorType;
	RelativeLayout rv_province_content;
	LinearLayout lv_city_content;
	TextView tv_all_province;
	ImageView iv_cancel_back;

	private LinearLayout head_item;
	OnMenuClick clickListener;
	/**
	 * Location starts first so the header can show a city once the list is built. With a null
	 * list, the popup is created before dialogView exists and only gets its content view when the
	 * request succeeds.
	 */
	public NewCityMenuHelper(final Context context, final View topView, final OnMenuClick clickListener, List<SaleCityEntity> newCitylist, final FrameLayout container, TextView select_city) {
		this.mContext = context;
		this.topView = topView;
		this.newList = newCitylist;
		this.clickListener = clickListener;
		this.container = container;
		tv_city_select = select_city;
		// Alpha 0 keeps the dimming mask invisible until showMenu raises it.
		container.getForeground().setAlpha(0);

		AddressUtils.initLocationClient(context);
		AddressUtils.startLocation(locationListener);
		cityType = new TypeToken<ArrayList<SaleCityEntity>>() {
		}.getType();
		// With a list given, the views are built at once; otherwise the list is fetched and the
		// response fills newList and mCityList, then builds the views.
		if(newList!=null) {
			mCityList = getProvince(newList);
			initListView(clickListener,mCityList);
			initPopupWindow();
		}else {
			getCityInfo();
			initPopupWindow();
		}
	}

	/**
	 * Inflates the whole panel into dialogView, which the popup uses as its content, so the popup
	 * must be created or given its content view after this runs. The inflated header takes list
	 * position 0, so province rows start at 1.
	 */
	private void initListView(final OnMenuClick clickListener, final List<NewProvincesEntity> mCityList) {

		dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_citylist, null);
		listView = (ListView) dialogView.findViewById(R.id.country_lvcountry);
		sidebar = (SideBar) dialogView.findViewById(R.id.sidebar);
		letter_dialog = (TextView) dialogView.findViewById(R.id.letter_dialog);
		sidebar.setTextView(letter_dialog);

		citylistView = (ListView) dialogView.findViewById(R.id.lv_city);

		lv_city_content = (LinearLayout) dialogView.findViewById(R.id.lv_city_content);
		rv_province_content = (RelativeLayout) dialogView.findViewById(R.id.rv_province_content);
		dialog_province = (TextView) dialogView.findViewById(R.id.dialog_province);
		iv_cancel_back = (ImageView) dialogView.findViewById(R.id.iv_cancel_back);
		tv_all_province = (TextView) dialogView.findViewById(R.id.tv_all_province);

		//设置 listView 的item无分割线，属性为none
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setBackgroundColor(Color.WHITE);


		// filledData keeps the input order without sorting, so adapter rows stay aligned with
		// mCityList.
		SourceDateList = filledData(mCityList);
		adapter = new ProvinceSelectAdapter(mContext, SourceDateList);

		View heardView = LayoutInflater.from(mContext).inflate(R.layout.headview_all_pronvinces, null);
		LinearLayout lv_local_city = (LinearLayout) heardView.findViewById(R.id.lv_local_city);
		lv_local_city.setVisibility(View.VISIBLE);
		current_city = (TextView) heardView.findViewById(R.id.btn_city_name);

		listView.addHeaderView(heardView);

		listView.setAdapter(adapter);
		initEvents(mCityList);

		current_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Compares the located name with city_name in every province, and the first match fires
				// the callback and dismisses.
				if(!TextUtils.isEmpty(locCity)){
					for(int i = 0;i<mCityList.size();i++){

								for (NewCityList newCityList:mCityList.get(i).getCityList()){
									if(locCity.equals(newCityList.getCity_name())){
										clickListener.onPopupMenuClick(0, newCityList.getCity_id()+"", newCityList.getCity_name());
										popupWindow.dismiss();
										return;
									}
								}

					}
				}else{
					ToastUtil.showToast(mContext,"正在定位...");
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				// Position 0 is the header row, which reports the whole country with an empty id.
				if (pos == 0) {
					clickListener.onPopupMenuClick(pos, "", "全国");
					popupWindow.dismiss();
				}
				else {
					// provincePosition keeps the raw list position, header included, so every later lookup
					// into mCityList uses provincePosition - 1. The city list click and the whole-province
					// button both read the chosen province through it.
					provincePosition = pos;
					//加入临时变量标识，并刷新
					adapter.setNowSelectedIndex(pos - 1);
					//pos-1才是list_province的数据正确对应点,因为第一项是header
					//极光统计
					CountEvent cEvent = new CountEvent("trade_province_click");

					if (!StringUtils.isEmpty(SharedPreferencesUtil
							.getUserName(mContext
							))){
						cEvent.addKeyValue("user", SharedPreferencesUtil
								.getUserName(mContext
								));
					}else {
						cEvent.addKeyValue("user", "unLogin");
					}

					cEvent.addKeyValue("province", mCityList
							.get(pos - 1).getProvinces());
					JAnalyticsInterface.onEvent(mContext, cEvent);

					// The city adapter is rebuilt on each province click from that province's city
					// list.
					newCitySortAdapter = new NewCitySortAdapter(mContext, mCityList.get(pos - 1).getCityList(),false);
					citylistView.setAdapter(newCitySortAdapter);
					dialog_province.setText(mCityList.get(pos - 1).getProvinces());
					// Switches to the city panel; the province panel returns through the back
					// arrow, the whole-province button or a city choice.
					isVisable(false);

				}
			}
		});

		citylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				CountEvent cEvent = new CountEvent("trade_city_select");

				if (!StringUtils.isEmpty(SharedPreferencesUtil
						.getUserName(mContext
						))){
					cEvent.addKeyValue("user", SharedPreferencesUtil
							.getUserName(mContext
							));
				}else {
					cEvent.addKeyValue("user","unLogin");
				}
				// The city comes from the province saved in provincePosition, and pos indexes its
				// city list directly because the city list has no header.
				cEvent.addKeyValue("city",mCityList.get(provincePosition - 1)
						.getCityList().get(pos).getCity_name());
				JAnalyticsInterface.onEvent(mContext, cEvent);

					clickListener.onPopupMenuClick(pos, mCityList.get(provincePosition - 1)
							.getCityList().get(pos).getCity_id() + ""
							, mCityList.get(provincePosition - 1)
							.getCityList().get(pos).getCity_name());
					popupWindow.dismiss();
				// city is cleared here too, and the province panel is shown again so the next
				// opening starts from provinces.
				city="";
				isVisable(true);
			}
		});

		iv_cancel_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isVisable(true);
			}
		});

		tv_all_province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isVisable(true);
				// allProvinceId appends to city; the joined ids are then reported as the id and
				// city is cleared after the callback.
				allProvinceId();

				CountEvent cEvent = new CountEvent("trade_province_select");

				if (!StringUtils.isEmpty(SharedPreferencesUtil
						.getUserName(mContext
						))){
					cEvent.addKeyValue("user", SharedPreferencesUtil
							.getUserName(mContext
							));
				}else {
					cEvent.addKeyValue("user","unLogin");
				}
				cEvent.addKeyValue("province", mCityList.get(provincePosition - 1).getProvinces());
				JAnalyticsInterface.onEvent(mContext, cEvent);

				clickListener.onPopupMenuClick(provincePosition, city, mCityList.get(provincePosition - 1).getProvinces());
				city = "";
				popupWindow.dismiss();
			}
		});


	}

	/**
	 * Joins every city id of the current province with '|' and drops the trailing separator: ids
	 * 11 and 12 give "11|12". A province with no cities leaves city empty. Because it appends to
	 * whatever city already holds, callers reset city after use.
	 */
	private void allProvinceId() {
		if(mCityList!=null){
			for(int j = 0;j<mCityList.get(provincePosition-1).getCityList().size();j++){
				city +=mCityList.get(provincePosition-1).getCityList().get(j).getCity_id()+"|";
			}
			if(!StringUtils.isEmpty(city)){
				city =city.substring(0,city.length()-1);
			}
		}
	}


	/**
	 * true shows the province panel and hides the city panel; false does the reverse, so only one
	 * panel is visible at a time.
	 */
	private void isVisable(boolean tag) {
		if(tag){
			rv_province_content.setVisibility(View.VISIBLE);
			lv_city_content.setVisibility(View.GONE);
		}else{
			rv_province_content.setVisibility(View.GONE);
			lv_city_content.setVisibility(View.VISIBLE);
		}
	}

	private Type cityType;
	/**
	 * Touching a side bar letter scrolls the province list to the first row of that letter, plus 1
	 * for the header. A letter for which the adapter returns -1 scrolls to the header instead.
	 */
	private void initEvents(final List<NewProvincesEntity> mCityList) {

		// 设置右侧触摸监听
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position+1);
				}else {
					listView.setSelection(0);
				}
			}
		});

	}

	//填充数据
	private List<CitySortModel> filledData(List<NewProvincesEntity> date) {
		// Builds one sort model per province in input order and collects the distinct first
		// letters for the side bar.
		List<CitySortModel> mSortList = new ArrayList<>();
		ArrayList<String> indexString = new ArrayList<>();
		for (int i = 0; i < date.size(); i++) {
			CitySortModel sortModel = new CitySortModel();
			sortModel.setName(date.get(i).getProvinces());
			// 汉字转换成拼音
			String pinyin;
			// 重庆 is spelled out so that its index letter is C, bypassing the general pinyin
			// conversion.
			if (date.get(i).getProvinces().equals("重庆")) {
				pinyin = "CHONGQING";
			} else {
				pinyin = PinyinUtils.getPingYin(date.get(i).getProvinces());
			}
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// A first character outside A–Z leaves the model without sort letters, but the model
			// is still added so the rows stay aligned.
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());

				if (!indexString.contains(sortString)) {
					indexString.add(sortString);
				}
			}
			mSortList.add(sortModel);
		}
		// Letters are sorted and then the two fixed entries go in front, so provinces starting
		// with B and A give a bar of 当, 热, A, B.
		Collections.sort(indexString);
		indexString.add(0, "当");
		indexString.add(1, "热");
		sidebar.setIndexText(indexString);
		return mSortList;
	}

	/**
	 * Flattens the provinces of every SaleCityEntity into one list, copying each city's name and
	 * id into new objects. A province whose city list is null gets an empty list.
	 */
	private List<NewProvincesEntity> getProvince(List<SaleCityEntity> cityList) {
		List<NewProvincesEntity> newProviceList = new ArrayList<>();
		// Provinces keep the order of the entities and then of each entity's province list, which
		// becomes the row order of the province panel.
		for (int i = 0; i < cityList.size(); i++) {
			for (int j = 0; j < cityList.get(i).getProvinceList().size(); j++) {
				NewProvincesEntity province = new NewProvincesEntity();
				province.setProvinces(cityList.get(i).getProvinceList().get(j).getProvince());
				List<NewCityList> cityListBeanLists = cityList.get(i).getProvinceList().get(j).getCityList();
				if (cityListBeanLists != null) {
					List<NewCityList> citiesList = new ArrayList<>();
					for (NewCityList cityListBean : cityListBeanLists) {
						NewCityList city = new NewCityList();
						city.setCity_name(cityListBean.getCity_name());
						city.setCity_id(cityListBean.getCity_id());
						citiesList.add(city);
					}
					province.setCityList(citiesList);
				} else {
					province.setCityList(new ArrayList<NewCityList>());
				}
				newProviceList.add(province);
			}
		}
		return newProviceList;
	}

	/**
	 * Raw list given to the constructor or parsed from the response; getProvince turns it into
	 * mCityList.
	 */
	List<SaleCityEntity> newList;
	/**
	 * Requests the city list. On success it parses the data string into newList with cityType,
	 * rebuilds mCityList and the panel, and installs the new dialogView as the popup content.
	 */
	private void getCityInfo() {
		WebServiceUtils.getInstance().cityList(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					// The waiting dialog is closed only for a non-null response; an API-level
					// failure shows the server message centered.
					ProgressUtil.closeWaittingDialog();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						newList = gson.fromJson(apiCallResult.getDataString(), cityType);
						mCityList = getProvince(newList);
						initListView(clickListener, mCityList);
						popupWindow.setContentView(dialogView);
					}else {
						ToastUtil.showToast(mContext, apiCallResult.getMsg(), Gravity.CENTER);
					}
				}
			}

			// The three failure overloads cover array, object and string error bodies; each closes
			// the waiting dialog and shows the same load-failed toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(mContext, mContext.getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(mContext, mContext.getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(mContext, mContext.getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Creates a focusable popup over dialogView, full width and 420 dp high converted to pixels.
	 */
	private void initPopupWindow() {
		popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setHeight(DensityUtil.dip2px(mContext, 420.0F));
		//点击其他区域消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

		// Every dismissal, whether from a choice, an outside touch or showMenu, clears the mask,
		// hides the container and restores the selector's default text color and down arrow.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (container != null) {
					//弹出窗体透明消失，去掉弹出层的阴影蒙板,隐藏控件
					container.getForeground().setAlpha(0);
					container.setVisibility(View.GONE);
					//设置icon向下
					tv_city_select.setTextColor(Color.parseColor("#323232"));
					Drawable drawable= mContext.getResources().getDrawable(R.drawable.back_down);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_city_select.setCompoundDrawables(null,null,drawable,null);
				}
			}
		});
	}

	/**
	 * Toggles the popup. If it is showing, it is dismissed; otherwise the container is shown, the
	 * popup drops 2 px below topView and the mask is raised to alpha 120 of 255.
	 */
	public void showMenu() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			container.setVisibility(View.GONE);

		} else {

			container.setVisibility(View.VISIBLE);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.showAsDropDown(topView, 0, 2);

			if (container != null) {
				//显示弹出层的阴影蒙板
				container.getForeground().setAlpha(120);
			}
		}
	}

	/**
	 * Reports whether the popup is on screen; showMenu makes the same check to decide whether to
	 * open or close.
	 */
	public boolean isShow() {
		return popupWindow.isShowing();
	}

}
