/*
 * Shows promotional activities: it fetches the ad list from the server, keeps only entries whose
 * type is 1, and displays them in a pull-to-refresh ListView, with an empty text when nothing is
 * shown. Tapping an entry that has a non-empty URL opens WebActivity with that URL, a share
 * variant of it, the title and the description. onCreate builds the adapter in init before
 * initView and loadView bind the views. The swipe listener and the final getAdList call both lead
 * into the same success path, which stops the spinner and passes the filtered list to the adapter.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.home.entity.AdEntity;
import com.cynedor.app.main.profile.adapter.FavorableAdapter;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 窗口功能：优惠活动
 */
public class FavorableActivity extends BaseActivity implements AdapterView.OnItemClickListener, FavorableAdapter.Callback {

    private Context context;
    private Gson gson;
    private Type listType;
    private AdEntity adEntity;
    /**
     * Holds the full parsed list after each fetch while the adapter gets only the type-1 subset,
     * so positions in the two lists need not match.
     */
    private List<AdEntity> adEntities;
    private FavorableAdapter favorableAdapter;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_empty_view;
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorable);

        setTitle(false);
        getAdList();

        init();
        initTitlebar();
        initView();
        loadView();
        getAdList();
    }

    private void init() {
        context = this;
        gson = new Gson();
        listType = new TypeToken<ArrayList<AdEntity>>(){}.getType();
        adEntities = new ArrayList<>();
        favorableAdapter = new FavorableAdapter(this,adEntities);
    }

    private void initTitlebar() {
        TitlebarUtil.setTitle(this, "优惠活动");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.favorable_listview);
        tv_empty_view = (TextView) findViewById(R.id.favorable_tv_empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.favorable_activity_area_swipe);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAdList();
            }
        });
    }

    private void loadView() {
        listView.setEmptyView(tv_empty_view);
        listView.setAdapter(favorableAdapter);
        listView.setVisibility(View.VISIBLE);
        // This listener stays in place only until a type-1 entry arrives, when updateList installs
        // the activity itself as the listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position<adEntities.size()){
                    adEntity = adEntities.get(position);
                    if(adEntities.get(position).getCrowdfunding_id()>-1){
                    }
                }
            }
        });
    }

    /**
     * 获取广告专区活动信息
     */
    private void getAdList() {
        WebServiceUtils.getInstance().adList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The spinner is stopped before the response is checked, so it also ends on a null
                // or unsuccessful body.
                swipeRefreshLayout.setRefreshing(false);
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        // adEntities is replaced with the full parsed list; the filtered copy is
                        // built separately below.
                        adEntities = gson.fromJson(apiResultModel.getDataString(), listType);
                        ArrayList<AdEntity> adEntities_ = new ArrayList<>();
                        // Each type-1 match appends to adEntities_ and sends it to the adapter
                        // again, so the adapter ends up holding all matches: types 1, 2, 1 update
                        // it twice, the last time with two entries. With no type-1 entry, the
                        // adapter keeps whatever it showed before.
                        for(int i=0;i<adEntities.size();i++){
                            if(adEntities.get(i).getType()==1){
                                adEntities_.add(adEntities.get(i));
                                updateList(adEntities_);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failure only stops the spinner; the list keeps its contents and no message is
                // shown.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void updateList(List<AdEntity> adEntities) {
        listView.setVisibility(View.VISIBLE);
        // Replaces the anonymous listener set in loadView with this activity's onItemClick.
        listView.setOnItemClickListener(this);
        favorableAdapter.update(adEntities);
    }

    @Override
    public void click(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //优惠活动广告专区
        adEntity = favorableAdapter.getItem(position);
        // The item is read from the adapter, so position refers to the filtered list; only type-1
        // entries with a non-empty URL open the web page, and other taps do nothing.
        if(adEntity.getType()==1&&Util.isStringNotNull(adEntity.getUrl())){
            intent = new Intent(FavorableActivity.this, WebActivity.class);
            intent.putExtra("url", adEntity.getUrl());
            // The share link is the same URL with ?share=1 appended, so a URL ending in page
            // becomes page?share=1.
            intent.putExtra("share_url",adEntity.getUrl()+"?share=1");
            intent.putExtra("name", adEntity.getTitle());
            intent.putExtra("share_desc", adEntity.getDescription());
            intent.putExtra("showShare", true);
            intent.putExtra("isAd", true);
            startActivity(intent);
        }
    }
}
