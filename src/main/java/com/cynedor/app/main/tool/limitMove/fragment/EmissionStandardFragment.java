/*
 * Lists the provinces and cities that fall under one emission standard, chosen by the "standard"
 * argument ("5", "4", "3" or "2"). loadView shows a waiting dialog and requests the full emission
 * data from the web service. On a successful API result, Gson turns the data string into an
 * EmissionEntity, and newList regroups it by standard and binds this tab's group to the list view.
 * Each callback closes the dialog. loadView runs after the activity is created and again each time
 * the tab becomes visible while added.
 */
package com.cynedor.app.main.tool.limitMove.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.tool.limitMove.adapter.EmissionSdAdapter;
import com.cynedor.app.main.tool.limitMove.enity.City;
import com.cynedor.app.main.tool.limitMove.enity.EmissionEntity;
import com.cynedor.app.main.tool.limitMove.enity.ProvincesEnity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述:排放标准Fragment:国5,国4,国3,国2
 */

public class EmissionStandardFragment extends BaseFragment {
    private View rootView;
    private EmissionEntity mEmissionEntity;
    private ListView mListView;
    private Gson gson;
    private List<ProvincesEnity> newList;
    private String standard;
    private EmissionSdAdapter EmissionSdAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a "standard" string; the hosting EmissionFragment sets it when
        // it builds each tab.
        standard = getArguments().getString("standard");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emission_standard, container, false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded guards against visibility hints sent before the fragment is attached. Otherwise
        // the data is fetched again each time the tab becomes visible.
        if (isVisibleToUser && isAdded()) {
            loadView();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init and initView run before loadView because the response handler uses gson and
        // mListView.
        init();
        initView();
        loadView();
    }

    private void init() {
        gson = new Gson();
    }

    private void initView() {
        mListView = (ListView) rootView.findViewById(R.id.listview_emission_standard);
    }
    public void loadView(){

        ProgressUtil.showWaittingDialog(getActivity());
        // The request returns every standard at once; after parsing, this fragment keeps only its
        // own group.
        WebServiceUtils.getInstance().emissions(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                // If the API result is not a success, the dialog still closes but the current list
                // is left unchanged.
                if (apiCallResult.isSuccess()) {
                    mEmissionEntity = gson.fromJson(apiCallResult.getDataString(), EmissionEntity.class);
                    if(null!=mEmissionEntity){
                        newList(mEmissionEntity,standard);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }
        });
    }

    /**
     * 对返回的数据进行重新组合
     * @param list
     * @param standard
     */
    public  void newList(EmissionEntity list,String standard){
        // Builds one province list per standard. For each province it fills four buckets with new
        // City objects by matching the city's standard text exactly against 国5, 国4, 国3 and 国2, and
        // a city with any other value goes into none of them. For example, a province with cities
        // X (国5), Y (国4) and Z (国5) is added to newList5 with [X, Z] and to newList4 with [Y], and
        // to neither of the other two.
        List<ProvincesEnity> newList5 = new ArrayList<>();
        List<ProvincesEnity> newList4 = new ArrayList<>();
        List<ProvincesEnity> newList3 = new ArrayList<>();
        List<ProvincesEnity> newList2 = new ArrayList<>();
        for (EmissionEntity.PinyinListBean pinyinListBean : list.getPinyinList()) {
            List<EmissionEntity.PinyinListBean.ProvinceListBean> provinceListBean = pinyinListBean.getProvinceList();
            for (EmissionEntity.PinyinListBean.ProvinceListBean province : provinceListBean) {
                ProvincesEnity provincesEnity5 = new ProvincesEnity();
                ProvincesEnity provincesEnity4 = new ProvincesEnity();
                ProvincesEnity provincesEnity3 = new ProvincesEnity();
                ProvincesEnity provincesEnity2 = new ProvincesEnity();
                List<EmissionEntity.PinyinListBean.ProvinceListBean.CityListBean> cityListBeans = province.getCityList();
                List<City> cityList5 = new ArrayList<>();
                List<City> cityList4 = new ArrayList<>();
                List<City> cityList3 = new ArrayList<>();
                List<City> cityList2 = new ArrayList<>();
                for (EmissionEntity.PinyinListBean.ProvinceListBean.CityListBean cityList : cityListBeans) {
                    if(cityList.getStandard().equals("国5")){
                        // Setting the province name only when a match is found is enough, because
                        // a bucket with no cities is never added below.
                        provincesEnity5.setProvinces(province.getProvinces());
                        City city = new City();
                        city.setCity(cityList.getCity());
                        cityList5.add(city);
                    }
                    if(cityList.getStandard().equals("国4")){
                        provincesEnity4.setProvinces(province.getProvinces());
                        City city = new City();
                        city.setCity(cityList.getCity());
                        cityList4.add(city);
                    }
                    if (cityList.getStandard().equals("国3")){
                        provincesEnity3.setProvinces(province.getProvinces());
                        City city = new City();
                        city.setCity(cityList.getCity());
                        cityList3.add(city);
                    }if (cityList.getStandard().equals("国2")){
                        provincesEnity2.setProvinces(province.getProvinces());
                        City city = new City();
                        city.setCity(cityList.getCity());
                        cityList2.add(city);
                    }

                }
                // A province joins a standard's list only when it has at least one city of that
                // standard, so no list ever holds a province with an empty city list.
                if (cityList5.size()>0){
                    provincesEnity5.setCityList(cityList5);
                    newList5.add(provincesEnity5);
                }if (cityList4.size()>0){
                    provincesEnity4.setCityList(cityList4);
                    newList4.add(provincesEnity4);
                }if(cityList3.size()>0){
                    provincesEnity3.setCityList(cityList3);
                    newList3.add(provincesEnity3);
                }if (cityList2.size()>0){
                    provincesEnity2.setCityList(cityList2);
                    newList2.add(provincesEnity2);
                }

            }
        }
        // Any standard other than "5", "4", "3" or "2" matches no case and leaves newList at its
        // previous value, which is null before the first successful load.
        switch (standard) {
            case "5":
                newList = newList5;
                break;
            case "4":
                newList = newList4;
                break;
            case "3":
                newList = newList3;
                break;
            case "2":
                newList = newList2;
                break;
        }

        // A new adapter is built on every successful load and replaces the one already on the list
        // view.
        EmissionSdAdapter = new EmissionSdAdapter(this,newList);
        mListView.setAdapter(EmissionSdAdapter);
    }
}
