/*
 * Shows a pinyin-sorted list of provinces with a header holding the located city and a grid of hot
 * cities, and opens CityEmissionActivity with the chosen ProvincesEnity as the "cityEntity" extra.
 * Data comes from the MoveCityDataHolder singleton when it has some, or else from the emissions
 * web call parsed with Gson. Both paths end in setAdapter, which builds the sort models, sidebar
 * index, header and click listeners. A location listener started in init runs alongside and fills
 * locCity, which the header click reads. onActivityCreated must run init and initView before
 * loadData, because setAdapter needs the views and the network callback needs gson.
 */
package com.cynedor.app.main.tool.limitMove.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.tool.adapter.CityAdapter;
import com.cynedor.app.main.tool.adapter.SortAdapter;
import com.cynedor.app.main.tool.limitMove.activity.CityEmissionActivity;
import com.cynedor.app.main.tool.limitMove.enity.City;
import com.cynedor.app.main.tool.limitMove.enity.EmissionEntity;
import com.cynedor.app.main.tool.limitMove.enity.MoveCityDataHolder;
import com.cynedor.app.main.tool.limitMove.enity.ProvincesEnity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.AddressUtils;
import com.cynedor.app.utils.CitySortModel;
import com.cynedor.app.utils.PinyinComparator;
import com.cynedor.app.utils.PinyinUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SideBar;
import com.cynedor.app.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标准查询获取数据
 */
public class MoveCityFragment extends BaseFragment {

    /**
     * A header view sits at list position 0, so adapter row i appears at list position i + 1.
     */
    private ListView mListView;
    private TextView dialog;
    private SortAdapter adapter;
    private SideBar sidrbar;
    private LinearLayout head_item, empty;
    private TextView current_city;
    /**
     * Located city name with its last character removed. It stays null or empty until a location
     * fix arrives.
     */
    private String locCity;

    /**
     * The last province matched by a click. It keeps its old value when a new click finds no
     * match.
     */
    private ProvincesEnity cityEntity;
    /**
     * Province sort models in pinyin order, which is the list the SortAdapter displays.
     */
    private List<CitySortModel> SourceDateList;
    private Gson gson;

    /**
     * Set from the holder in onActivityCreated, or replaced by the parsed network response in
     * getCityInfo.
     */
    private EmissionEntity mEmissionEntity;

    public MoveCityFragment() {
        // Required empty public constructor
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu2, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before loadData, because a null value is what sends loadData to the network.
        mEmissionEntity = MoveCityDataHolder.getInstance().getData();
        init();
        initView();
        loadData();
    }

    @Override
    public void onDestroy() {
        // Stops location updates so the listener no longer writes into this fragment after it is
        // destroyed.
        AddressUtils.stopLocation();
        super.onDestroy();
    }

    private void init() {
        gson = new Gson();
        AddressUtils.initLocationClient(getActivity());
        // The first fix may arrive before or after the header exists, so the listener checks
        // current_city for null.
        AddressUtils.startLocation(locationListener);
    }

    private void initView() {
        mListView = (ListView) rootView.findViewById(R.id.provice_emission_listview);
        dialog = (TextView) rootView.findViewById(R.id.dialog);
        sidrbar = (SideBar) rootView.findViewById(R.id.sidrbar);
        // The sidebar shows the touched letter in this TextView.
        sidrbar.setTextView(dialog);
    }

    private void loadData() {
        // Cached data builds the list at once; otherwise getCityInfo fetches it and calls
        // setAdapter from its success callback.
        if (mEmissionEntity != null) {
            List<EmissionEntity.HotCityListBean> hotCityList = mEmissionEntity.getHotCityList();
            List<EmissionEntity.PinyinListBean> cityList = mEmissionEntity.getPinyinList();
            List<ProvincesEnity> newHotList = getHotCity(hotCityList);
            List<ProvincesEnity> provinceList = getProvince(cityList);
            setAdapter(newHotList, provinceList);
        } else {
            getCityInfo();
        }
    }

    /**
     * Hot-city entries carry only the city and province names, with no city list or standards.
     */
    private List<ProvincesEnity> getHotCity(List<EmissionEntity.HotCityListBean> hotCityList) {
        List<ProvincesEnity> newHotList = new ArrayList<>();
        for (EmissionEntity.HotCityListBean hotCityListBean : hotCityList) {
            ProvincesEnity provincesEnity = new ProvincesEnity();
            provincesEnity.setCity(hotCityListBean.getCity());
            provincesEnity.setProvinces(hotCityListBean.getProvinces());
            newHotList.add(provincesEnity);
        }
        return newHotList;
    }

    /**
     * Flattens the pinyin groups into one province list in source order. For example, groups of 3
     * and 2 provinces give 5 entries. Each city keeps its name and standard.
     */
    private List<ProvincesEnity> getProvince(List<EmissionEntity.PinyinListBean> cityList){
        List<ProvincesEnity> newProviceList = new ArrayList<>();
        ProvincesEnity province;
        for (int i = 0; i < cityList.size(); i++) {
            for (int j = 0; j < cityList.get(i).getProvinceList().size(); j++) {
                province = new ProvincesEnity();
                province.setProvinces(cityList.get(i).getProvinceList().get(j).getProvinces());
                List<EmissionEntity.PinyinListBean.ProvinceListBean.CityListBean> cityListBeanLists = cityList.get(i).getProvinceList().get(j).getCityList();
                // A province with a null or empty city list is added with its city list left
                // unset.
                if (cityListBeanLists != null && cityListBeanLists.size() > 0) {
                    City city;
                    List<City> citiesList = new ArrayList<>();
                    for (EmissionEntity.PinyinListBean.ProvinceListBean.CityListBean cityListBean : cityListBeanLists) {
                        city = new City();
                        city.setCity(cityListBean.getCity());
                        city.setStandard(cityListBean.getStandard());
                        citiesList.add(city);
                    }
                    province.setCityList(citiesList);
                }
                newProviceList.add(province);
            }
        }
        return newProviceList;
    }

    private void setAdapter(List<ProvincesEnity> hotCityList, List<ProvincesEnity> mCityList) {
        // filledData also sets the sidebar letters. Sorting reorders only the models, so click
        // handlers find the province in mCityList by name, not by index.
        SourceDateList = filledData(mCityList);
        Collections.sort(SourceDateList, new PinyinComparator());
        adapter = new SortAdapter(getActivity(), SourceDateList);
        // The header is added before the adapter is set, so it takes list position 0.
        mListView.addHeaderView(initHeadView(hotCityList, mCityList));
        mListView.setAdapter(adapter);
        mListView.setEmptyView(empty);
        initEvents(mCityList);
        initLocationCity(mCityList);
    }

    private void initEvents(final List<ProvincesEnity> cityList) {
        //设置右侧[A-Z]快速导航栏触摸监听
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter gives the first row for the touched letter, and +1 skips the header.
                // For example, a letter first found at adapter row 3 scrolls to list position 4.
                // When no row matches (-1), the list scrolls to the header.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position + 1);
                } else {
                    mListView.setSelection(0);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, which has its own click handling.
                if (position < 1) {
                    return;
                }
                for (int i = 0; i < cityList.size(); i++) {
                    // The list position is shifted back by one to reach the adapter row, and its
                    // name is matched against province names.
                    if (((CitySortModel) adapter.getItem(position - 1)).getName().equals(cityList.get(i).getProvinces())) {
                        cityEntity = cityList.get(i);
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), CityEmissionActivity.class);
                intent.putExtra("cityEntity", cityEntity);
                startActivity(intent);
            }
        });
    }

    private View initHeadView(final List<ProvincesEnity> hotCityList, final List<ProvincesEnity> cityList) {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.headview, null);
        TextView tv_favor_city = (TextView) headView.findViewById(R.id.tv_favor_city_item);
        tv_favor_city.setVisibility(View.GONE);
        head_item = (LinearLayout) headView.findViewById(R.id.item_container);
        head_item.setVisibility(View.VISIBLE);
        current_city = (TextView) headView.findViewById(R.id.btn_city_name);
        current_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches every province's cities for the located city name. The loops do not
                // stop at a match, so each matching city starts an activity with its province.
                if (!TextUtils.isEmpty(locCity)) {
                    for (int i = 0; i < cityList.size(); i++) {
                        for (int j = 0; j < cityList.get(i).getCityList().size(); j++) {
                            if (locCity.equals(cityList.get(i).getCityList().get(j).getCity())) {
                                cityEntity = cityList.get(i);
                                if (cityEntity != null) {
                                    Intent intent = new Intent(getActivity(), CityEmissionActivity.class);
                                    intent.putExtra("cityEntity", cityEntity);
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                } else {
                    // No location yet, so the user is told that locating is in progress.
                    ToastUtil.showToast(getActivity(), "正在定位...");
                }
            }
        });
        GridView mGvCity = (GridView) headView.findViewById(R.id.gv_hot_city);
        ArrayList<String> cityNameList = new ArrayList<>();
        // The grid shows only hot-city names. The grid position indexes back into hotCityList to
        // find the province.
        if (hotCityList.size() > 0) {
            for (int i = 0; i < hotCityList.size(); i++) {
                cityNameList.add(hotCityList.get(i).getCity());
            }
        }
        CityAdapter adapter = new CityAdapter(getActivity(), R.layout.gridview_item, cityNameList);
        mGvCity.setAdapter(adapter);
        mGvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A hot city opens its province's entry from the full list, matched by province
                // name, not the hot entry itself.
                for (ProvincesEnity provincesEnity : cityList) {
                    if (provincesEnity.getProvinces().equals(hotCityList.get(position).getProvinces())) {
                            Intent intent = new Intent(getActivity(), CityEmissionActivity.class);
                            intent.putExtra("cityEntity", provincesEnity);
                            startActivity(intent);
                    }
                }

            }
        });
        return headView;
    }

    /**
     * 为ListView填充数据
     */
    private List<CitySortModel> filledData(List<ProvincesEnity> date) {
        // Builds one model per province, named by the province, with the upper-case first pinyin
        // letter as its section.
        List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
        ArrayList<String> indexString = new ArrayList<String>();
        for (int i = 0; i < date.size(); i++) {
            CitySortModel sortModel = new CitySortModel();
            sortModel.setName(date.get(i).getProvinces());
            String pinyin;
            // This province name is given a fixed pinyin instead of the converted one, so it files
            // under C.
            if (date.get(i).getProvinces().equals("重庆")){
                pinyin="CHONGQING";
            }else{
                pinyin=PinyinUtils.getPingYin(date.get(i).getProvinces());
            }
            // Only the first pinyin character decides the section, so an empty pinyin string would
            // throw here.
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
        // The found letters are sorted alphabetically, and then the two fixed labels are put in
        // front. For provinces starting with B, A and C, the sidebar shows the two labels, then A,
        // B, C.
        Collections.sort(indexString);
        indexString.add(0, "当");
        indexString.add(1, "热");
        sidrbar.setIndexText(indexString);
        return mSortList;

    }

    /**
     * Sets cityEntity when the located name equals a province name. It runs once from setAdapter,
     * so it only finds a match if a location fix came first.
     */
    public void initLocationCity(List<ProvincesEnity> cityList) {
        for (int i = 0; i < cityList.size(); i++) {
            if (!TextUtils.isEmpty(locCity)) {
                if (locCity.equals(cityList.get(i).getProvinces())) {
                    cityEntity = cityList.get(i);
                    if (!TextUtils.isEmpty(locCity)) {
                        if (cityEntity != null) {
                            Intent intent = new Intent();
                            intent.putExtra("cityEntity", cityEntity);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "正在定位...");
                    }
                }
            }
        }
    }

    /**
     * Runs on each fix from AddressUtils. It updates locCity and the header's current-city text.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {


        @Override
        public void onLocationChanged(AMapLocation loc) {
            String city = loc.getCity();
            // 去掉末尾的"市"字；定位失败时城市为空
            locCity = TextUtils.isEmpty(city) ? city : city.substring(0, city.length() - 1);
            // current_city is null until setAdapter has built the header, and then only locCity is
            // stored.
            if (current_city != null) {
                if (TextUtils.isEmpty(locCity)) {
                    current_city.setText("定位中...");
                } else {
                    current_city.setText(locCity);
                    // Updates stop after the first fix with a city, so the header text stays fixed
                    // from then on.
                    AddressUtils.stopLocation();
                }
            }

        }
    };


    /**
     * Runs only when a network is available. Otherwise nothing is requested, and the list stays
     * empty with no message.
     */
    private void getCityInfo() {
        if (isNetworkConnected()) {
            ProgressUtil.showWaittingDialog(getActivity());
            WebServiceUtils.getInstance().emissions(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The waiting dialog closes only when the response body is not null.
                    if (response != null) {
                        ProgressUtil.closeWaittingDialog();
                        // The shared wrapper reports success and a message. Its data string is the
                        // JSON that Gson maps onto EmissionEntity.
                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            mEmissionEntity = gson.fromJson(apiCallResult.getDataString(), EmissionEntity.class);
                            List<ProvincesEnity> hotCityList = getHotCity(mEmissionEntity.getHotCityList());
                            List<EmissionEntity.PinyinListBean> cityList = mEmissionEntity.getPinyinList();
                            List<ProvincesEnity> provinceList = getProvince(cityList);
                            // Builds the list the same way as the cached path in loadData.
                            setAdapter(hotCityList,provinceList);
                        } else {
                            // The server's own message is shown centred when the call reports
                            // failure.
                            ToastUtil.showToast(getActivity(), apiCallResult.getMsg(), Gravity.CENTER);
                        }
                    }
                }

                // Failure may arrive with an array or an object body, so both overloads close the
                // dialog and show the same load-failed toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(getActivity(), getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(getActivity(), getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
