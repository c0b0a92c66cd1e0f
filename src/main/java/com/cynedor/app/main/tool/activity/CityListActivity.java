/*
 * Lets the user pick a city and returns it with result code 26 under the cityEntity extra. Data
 * comes from the CityDataHolder cache or, when that is empty, from getCities, whose parsed result
 * is cached for later. setAdapter builds two lists from the same grouped data: a pinyin-sorted
 * CitySortModel list shown under a hot-city grid header, and a flat CityEntity list used to map a
 * tapped name back to its entity. filledData also fills the SideBar index, so initViews must run
 * before any data arrives.
 */
package com.cynedor.app.main.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.tool.adapter.CityAdapter;
import com.cynedor.app.main.tool.adapter.SortAdapter;
import com.cynedor.app.main.tool.entity.CityDataHolder;
import com.cynedor.app.main.tool.entity.CityEntity;
import com.cynedor.app.main.tool.entity.CityListEntity;
import com.cynedor.app.main.tool.entity.cityList;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.CitySortModel;
import com.cynedor.app.utils.PinyinComparator;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SideBar;
import com.cynedor.app.utils.TitlebarUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 查违章选择城市：热门城市和按拼音排列的全部城市，选中的城市以 "cityEntity" 返回
 */
public class CityListActivity extends BaseActivity {
    private SideBar sideBar;
    private TextView dialog;
    private ListView sortListView;
    /**
     * Created in setAdapter; the SideBar and list-item listeners read it, so they are registered
     * only after it exists.
     */
    private SortAdapter adapter;
    // 根据拼音来排列ListView里面的数据类
    private List<CitySortModel> SourceDateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        initTitle();
        initViews();
        // 城市数据已由查违章页缓存在 CityDataHolder，没有时再去请求
        CityListEntity data = CityDataHolder.getInstance().getData();
        // On a cache hit no request is made, so the list shows whatever was cached earlier.
        if (data != null) {
            setAdapter(data);
        } else {
            getCityInfo();
        }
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

    private void initViews() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView = (ListView) findViewById(R.id.city_listview);
        sideBar.setTextView(dialog);
    }

    private void getCityInfo() {
        // Without a network nothing is requested and no message is shown, so the list stays empty.
        if (isNetworkConnected()) {
            ProgressUtil.showWaittingDialog(this);
            WebServiceUtils.getInstance().getCities(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    ProgressUtil.closeWaittingDialog();
                    // A null response only closes the progress dialog.
                    if (response != null) {
                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            CityListEntity data = new Gson().fromJson(apiCallResult.getDataString(), CityListEntity.class);
                            // Caching the result lets the next opening of this screen skip the
                            // request.
                            CityDataHolder.getInstance().setData(data);
                            setAdapter(data);
                        } else {
                            Toast.makeText(CityListActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(CityListActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(CityListActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setAdapter(CityListEntity data) {
        // This flat list keeps the group order and is used only for the name lookup on row taps.
        List<CityEntity> mCityList = getCities(data.getCityList());
        SourceDateList = filledData(data.getCityList());
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, new PinyinComparator());
        adapter = new SortAdapter(this, SourceDateList);
        // 头布局（热门城市）在 setAdapter 之前加入，占第0行
        sortListView.addHeaderView(initHeadView(data.getHotCityList()));
        sortListView.setAdapter(adapter);
        initEvents(mCityList);
    }

    private void initEvents(final List<CityEntity> cityList) {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置，+1 跳过头布局；"热" 没有对应的行，回到顶部
                int position = adapter.getPositionForSection(s.charAt(0));
                // Example: if the first B city is adapter row 3, the list scrolls to row 4,
                // because the header takes row 0.
                if (position != -1) {
                    sortListView.setSelection(position + 1);
                } else {
                    sortListView.setSelection(0);
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the hot-city header; its own grid handles taps, so the list ignores it.
                if (position == 0) {
                    return;
                }
                // Subtracting one turns a list row into an adapter index, e.g. list row 5 is
                // adapter item 4.
                String name = ((CitySortModel) adapter.getItem(position - 1)).getName();
                // The name is matched against the flat list; the first equal name wins, and with
                // no match nothing is returned.
                for (CityEntity cityEntity : cityList) {
                    if (name.equals(cityEntity.getCityname())) {
                        backWithCity(cityEntity);
                        break;
                    }
                }
            }
        });
    }

    private View initHeadView(final List<CityEntity> hotCityList) {
        View headView = getLayoutInflater().inflate(R.layout.headview, null);
        // Only the hot-city grid of the header layout is used; the other three sections are
        // hidden.
        headView.findViewById(R.id.item_container).setVisibility(View.GONE);
        headView.findViewById(R.id.tv_favor_city_item).setVisibility(View.GONE);
        headView.findViewById(R.id.gv_favor_city).setVisibility(View.GONE);
        GridView mGvCity = (GridView) headView.findViewById(R.id.gv_hot_city);
        ArrayList<String> cityNameList = new ArrayList<>();
        for (CityEntity cityEntity : hotCityList) {
            cityNameList.add(cityEntity.getCityname());
        }
        mGvCity.setAdapter(new CityAdapter(this, R.layout.gridview_item, cityNameList));
        mGvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions line up with hotCityList because cityNameList was built in the
                // same order.
                backWithCity(hotCityList.get(position));
            }
        });
        return headView;
    }

    private void backWithCity(CityEntity cityEntity) {
        Intent intent = new Intent();
        intent.putExtra("cityEntity", cityEntity);
        // Leaving by the title button finishes without a result, so the caller gets the default
        // RESULT_CANCELED instead of 26.
        setResult(26, intent);
        finish();
    }

    /**
     * 把各拼音组的城市合成一个列表
     */
    private List<CityEntity> getCities(List<cityList> cityListDate) {
        List<CityEntity> mCityList = new ArrayList<>();
        for (cityList group : cityListDate) {
            // Cities are appended group by group, so the order follows the group order in the
            // data.
            mCityList.addAll(group.getCitylist());
        }
        return mCityList;
    }

    /**
     * 为ListView填充数据：每个城市用所在拼音组的首字母排序，并生成右侧索引
     */
    private List<CitySortModel> filledData(List<cityList> cityListDate) {
        List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
        ArrayList<String> indexString = new ArrayList<String>();
        for (cityList group : cityListDate) {
            // Only the first pinyin letter, upper-cased, is used: a group with pinyin "beijing"
            // gives "B" for all its cities.
            String sortString = group.getPinyin().substring(0, 1).toUpperCase();
            for (CityEntity cityEntity : group.getCitylist()) {
                CitySortModel sortModel = new CitySortModel();
                sortModel.setName(cityEntity.getCityname());
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString);
                    // contains() keeps each letter once even when several groups share it.
                    if (!indexString.contains(sortString)) {
                        indexString.add(sortString);
                    }
                }
                // Cities are added whether or not their group letter passed the A–Z test; those
                // that failed carry no sort letter and add no index entry.
                mSortList.add(sortModel);
            }
        }
        // Sorted before 热 is inserted at index 0, so 热 stays first: groups shanghai, beijing and
        // shenzhen give [热, B, S].
        Collections.sort(indexString);
        // "热" 在字母之前，对应头布局的热门城市
        indexString.add(0, "热");
        sideBar.setIndexText(indexString);
        return mSortList;
    }
}
