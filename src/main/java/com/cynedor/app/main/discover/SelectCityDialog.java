/*
 * Dialog listing city names flattened from a three-level entity tree. The constructor sets the
 * layout and click handlers, then fills the list from the CityDataHolder cache if present.
 * Otherwise it starts a request whose success caches the data and fills the list. Tapping a row
 * passes the name to the UpdateDialogOperate set through setCityOperate without dismissing; the
 * cancel view dismisses and then reports an empty string.
 */
package com.cynedor.app.main.discover;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.buy.adapter.ListAdapter;
import com.cynedor.app.main.discover.entity.NewCityList;
import com.cynedor.app.main.discover.entity.ProvinceList;
import com.cynedor.app.main.discover.entity.SaleCityEntity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.tool.entity.CityDataHolder;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 城市选择框：列出所有城市，点选后把城市名交给 executeCommit，点“取消”关闭对话框并调用 executeCancel("")。
 * 城市数据优先用 CityDataHolder 的缓存，没有时向服务器获取并缓存。
 */
public class SelectCityDialog extends Dialog implements View.OnClickListener {
    private ListView lv_city;
    /**
     * Parallel to the list rows: row n shows cityNames.get(n), which the item click relies on.
     */
    private List<String> cityNames = new ArrayList<String>();
    private UpdateDialogOperate aDialogOperate;

    public SelectCityDialog(Context context) {
        super(context, R.style.user_header_dialog);
        setContentView(R.layout.dialog_select_city);
        lv_city = (ListView) findViewById(R.id.lv_select_city);
        findViewById(R.id.tv_select_city_cancel).setOnClickListener(this);
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog stays open after a pick, so the callback decides whether to dismiss;
                // with no operate set, taps do nothing.
                if (aDialogOperate != null) {
                    aDialogOperate.executeCommit(cityNames.get(position));
                }
            }
        });
        if (CityDataHolder.getInstance().getCityData() != null) {
            showCities(CityDataHolder.getInstance().getCityData());
        } else {
            // The data may arrive after the dialog is already shown. On a failed or unsuccessful
            // response nothing is cached or shown, so the list stays empty and the next dialog
            // asks again.
            getCityData();
        }
    }

    public void setCityOperate(UpdateDialogOperate aDialogOperate) {
        this.aDialogOperate = aDialogOperate;
    }

    private void getCityData() {
        WebServiceUtils.getInstance().newCityList(1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        List<SaleCityEntity> cityData = new Gson().fromJson(apiCallResult.getDataString(),
                                new TypeToken<ArrayList<SaleCityEntity>>() {
                                }.getType());
                        // Cached before display so later dialogs skip the request.
                        CityDataHolder.getInstance().setCityData(cityData);
                        showCities(cityData);
                    }
                }
            }
        });
    }

    private void showCities(List<SaleCityEntity> cityData) {
        // Cleared first so a refill never appends a second copy of the names.
        cityNames.clear();
        // Walks the entity, then province, then city, in order; for example, two entities each
        // holding one province of three cities give six names in nesting order.
        for (SaleCityEntity saleCityEntity : cityData) {
            for (ProvinceList province : saleCityEntity.getProvinceList()) {
                for (NewCityList city : province.getCityList()) {
                    cityNames.add(city.getCity_name());
                }
            }
        }
        lv_city.setAdapter(new ListAdapter(cityNames, getContext()));
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the callback runs, so the callback sees a closed dialog.
        dismiss();
        if (aDialogOperate != null) {
            aDialogOperate.executeCancel("");
        }
    }
}
