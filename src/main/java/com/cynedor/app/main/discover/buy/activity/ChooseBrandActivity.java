/*
 * Lets the user pick a car brand from a letter-grouped list with a side letter bar for jumping,
 * and returns the choice to its caller with result code 304. The brand list comes from the
 * CityDataHolder cache when present. Otherwise it is fetched from the web service, flattened into
 * CitySortModel rows, sorted by pinyin, cached and shown. A header row for "不限品牌" returns zero ids
 * immediately. Tapping a brand instead opens CarTypeActivity with that brand's category list and
 * forwards its result. The header occupies list position 0, so every row lookup subtracts one.
 */
package com.cynedor.app.main.discover.buy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.buy.adapter.BrandNewAdapter;
import com.cynedor.app.main.discover.buy.entity.BrandBean;
import com.cynedor.app.main.discover.buy.entity.BrandList;
import com.cynedor.app.main.discover.entity.BrandEntiity;
import com.cynedor.app.main.tool.entity.CityDataHolder;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.CitySortModel;
import com.cynedor.app.utils.PinyinComparator;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SideBar;
import com.cynedor.app.utils.TitlebarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择品牌
 */
public class ChooseBrandActivity extends BaseActivity {
    ListView listview;
    BrandNewAdapter adapter; //汽车品牌适配器
    List<BrandBean> mBrandBeanList; //汽车品牌类
    private List<CitySortModel> SourceDateList; //汽车品牌类
    TextView tvDialog;
    SideBar sidebar;

    Gson gson;
    Type brandType,brandBeanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_brand);
        // A non-null cached list is reused as is and skips the network request. Null sends
        // onCreate to getBrandData.
        SourceDateList = CityDataHolder.getInstance().getBrandData();
        initTitle();
        init();
        initView();
        // Both branches end the same way: build the adapter, add the header, set the adapter, wire
        // the sidebar. The header is added before setAdapter, which older Android ListView
        // versions require.
        if (SourceDateList!=null){
            adapter = new BrandNewAdapter(this,SourceDateList);
            setHeadView();
            listview.setAdapter(adapter);
            initEvents();
        }else{
            getBrandData();
        }


    }

    /**
     * 实例化Views和控件的单击事件
     */
    private void initView() {
        listview = (ListView) findViewById(R.id.brand_listview);
        tvDialog = (TextView) findViewById(R.id.dialog);
        sidebar = (SideBar) findViewById(R.id.sidebar);
        initDatas();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the header view, so brand rows start at 1 and map to
                // SourceDateList index position - 1. Tapping position 3, for instance, opens the
                // brand at index 2.
                if (position != 0) {
                    Intent intent = new Intent(ChooseBrandActivity.this, CarTypeActivity.class);
                    intent.putExtra("cateList", (Serializable) SourceDateList.get(position - 1).getCateList());
                    intent.putExtra("brand", SourceDateList.get(position - 1).getName());
                    // Request code 301 is what onActivityResult matches to forward the chosen
                    // brand and category.
                    startActivityForResult(intent, 301);
                }

            }
        });

    }

    private void initDatas() {
        sidebar.setTextView(tvDialog);
    }

    private void init() {
        gson = new Gson();
        brandType = new TypeToken<ArrayList<BrandEntiity>>() {
        }.getType();

        brandBeanType = new TypeToken<ArrayList<BrandBean>>() {
        }.getType();
    }

    /**
     * 设置标题栏
     */
    private void initTitle() {
        TitlebarUtil.setTitle(this, "选择品牌");
        View back = TitlebarUtil.showLeftFirstButton(this);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getBrandData() {
        ProgressUtil.showWaittingDialog(ChooseBrandActivity.this);
        WebServiceUtils.getInstance().carBrands(1, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response!=null){
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    // Only a successful API result is parsed. Otherwise the server message is
                    // shown as a toast and the list stays empty.
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        // The data string is parsed as a list of BrandBean groups. Each group has
                        // a pinyin string and a list of BrandList entries.
                        mBrandBeanList = gson.fromJson(apiCallResult.getDataString(), brandBeanType);
                        SourceDateList = filledData(mBrandBeanList);

                        // The rows are sorted with PinyinComparator and then cached. A later
                        // opening of this screen then takes the cached branch in onCreate without
                        // refetching.
                        Collections.sort(SourceDateList, new PinyinComparator());
                        CityDataHolder.getInstance().setBrandData(SourceDateList);
                        adapter = new BrandNewAdapter(ChooseBrandActivity.this, SourceDateList);
                        setHeadView();
                        listview.setAdapter(adapter);
                        initEvents();
                    }else {
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(ChooseBrandActivity.this,apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On either failure overload only the wait dialog is closed. No adapter is set, so
                // the list stays blank.
                ProgressUtil.closeWaittingDialog();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }
        });

    }

    private void setHeadView() {
        View headView = LayoutInflater.from(ChooseBrandActivity.this).inflate(R.layout.headview_brand_all, null);
        TextView tv_all_brand = (TextView) headView.findViewById(R.id.tv_all_brand);
        tv_all_brand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Choosing all brands returns brand and category id 0 and an empty brandName. It
                // uses the same four extra keys and result code 304 as the forwarded result in
                // onActivityResult, so the caller handles both the same way.
                intent.putExtra("brand_id", 0);
                intent.putExtra("cate_id", 0);
                intent.putExtra("brandName", "");
                intent.putExtra("cateName","不限品牌");
                setResult(304, intent);
                finish();
            }
        });
        listview.addHeaderView(headView);
    }

    private void initEvents() {
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection gives the adapter index of the first row for that letter,
                // or -1. Adding one skips the header. For example, a letter whose first row is
                // adapter index 5 selects list position 6. A letter with no rows scrolls to the
                // header at position 0.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listview.setSelection(position + 1);
                } else {
                    listview.setSelection(0);
                }
            }
        });
    }

    /**
     * 为ListView填充数据
     */
    private List<CitySortModel> filledData(List<BrandBean> date) {
        // Every BrandList inside every BrandBean group becomes one row, so the result is flat. A
        // group holding two brands yields two rows.
        List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
        ArrayList<String> indexString = new ArrayList<String>();
        for (int i = 0; i < date.size(); i++) {
            for (int j = 0; j < date.get(i).getBrandList().size(); j++) {
                CitySortModel sortModel = new CitySortModel();
                sortModel.setName(((BrandList) date.get(i).getBrandList().get(j)).getBrand_name());
                sortModel.setLogoUrl(((BrandList) date.get(i).getBrandList().get(j)).getBrand_logo());
                sortModel.setCateList(((BrandList) date.get(i).getBrandList().get(j)).getCateList());
                // All rows of a group share the upper-cased first character of the group's pinyin
                // as their sort letter. A group whose pinyin starts with "b" gives its rows the
                // letter "B".
                String sortString = date.get(i).getPinyin().substring(0, 1).toUpperCase();
                // Only A–Z letters are set as sort letters and added once each to the sidebar
                // index. A row with any other first character is still listed but has no sort
                // letter.
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                    if (!indexString.contains(sortString)) {
                        indexString.add(sortString);
                    }
                }
                mSortList.add(sortModel);
            }

        }

        // The collected letters are sorted alphabetically, then "*" is put in front as the first
        // sidebar entry.
        Collections.sort(indexString);
        indexString.add(0, "*");
        sidebar.setIndexText(indexString);
        return mSortList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from CarTypeActivity with request 301, result 302 and non-null data is
        // handled. Missing ids default to 0. The four extras are copied into a new intent and
        // passed to this screen's caller with code 304.
        if (requestCode == 301 && resultCode == 302 && data!=null) {
            int brandId = data.getIntExtra("brand_id", 0);
            int cateId = data.getIntExtra("cate_id", 0);
            String brandName= data.getStringExtra("brandName");
            String cateName= data.getStringExtra("cateName");
            Intent intent = new Intent();
            intent.putExtra("brand_id", brandId);
            intent.putExtra("cate_id", cateId);
            intent.putExtra("brandName", brandName);
            intent.putExtra("cateName", cateName);
            setResult(304, intent);
            finish();

        }
    }
}
