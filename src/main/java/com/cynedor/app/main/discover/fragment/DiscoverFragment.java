/*
 * Shows a discovery screen with an auto-scrolling ad banner, entry tiles and a city picker.
 * onActivityCreated runs init, initView, loadView and getAdList in that order. Together these
 * create the parser and dialog, find and size the views, fill the banner from AdEntity rows cached
 * with LitePal, then fetch a fresh list from the server. A successful fetch replaces both the
 * cache and the banner pages. adEntities is shared by the cached load, the network callback and
 * onPageClick, which maps a tapped banner position back to its entity. Banner scrolling follows
 * the fragment's user-visible hint.
 */
package com.cynedor.app.main.discover.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.page.OnPageClickListener;
import cn.lightsky.infiniteindicator.page.Page;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.discover.SelectCityDialog;
import com.cynedor.app.main.discover.activity.GoodCarActivity;
import com.cynedor.app.main.home.entity.AdEntity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.PicassoLoader;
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
import org.litepal.crud.DataSupport;

public class DiscoverFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener,
        OnPageClickListener {

    private InfiniteIndicator infiniteIndicatorLayout;
    private Intent intent;
    private ArrayList<Page> pageViews;
    private View rootView;
    private LinearLayout btn_location,car,friend,goods,thing;
    String TAG = "DiscoverFragment";
    SelectCityDialog selectCityDialog;
    //Collections
    Gson gson;
    Type listType;
    List<AdEntity> adEntities;
    /**
     * Set together when a fetched list replaces the cache; the time is System.currentTimeMillis at
     * that moment.
     */
    boolean hasListDataUpdate = false;
    long lastTimeUpdateAdViewDate;
    TextView tex_city;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discover,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters here. initView must find the banner before loadView fills it, and init
        // must create gson and listType before the getAdList callback parses with them.
        super.onActivityCreated(savedInstanceState);
        init();
        initView();
        loadView();
        getAdList();
    }

    private void initTitlebar(){
        TitlebarUtil.setTitle(getActivity(), R.string.activity_main_tab_tool);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before initView has found the banner, so a null banner is skipped
        // rather than started or stopped.
        if (infiniteIndicatorLayout != null){
            if (isVisibleToUser) {
                infiniteIndicatorLayout.start();
            } else {
                infiniteIndicatorLayout.stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(){
        car=(LinearLayout)rootView.findViewById(R.id.cynedor_car);
        friend=(LinearLayout)rootView.findViewById(R.id.cynedor_friend);
        goods=(LinearLayout)rootView.findViewById(R.id.cynedor_goods);
        thing=(LinearLayout)rootView.findViewById(R.id.cynedor_thing);
        btn_location=(LinearLayout)rootView.findViewById(R.id.btn_location);
        tex_city=(TextView)rootView.findViewById(R.id.tex_city);
        infiniteIndicatorLayout = (InfiniteIndicator) rootView.findViewById(R.id.fragment_discover_infinite);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The banner is one third of the screen width, e.g. a 1080 px wide screen gives a 360 px
        // tall banner spanning the full width.
        int height=screenWidth/3;
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
        infiniteIndicatorLayout.setLayoutParams(params);
        //车展 点击事件
        car.setOnClickListener(this);
        //商会点击事件
        friend.setOnClickListener(this);
        //好物点击事件
        goods.setOnClickListener(this);
        //活动点击事件
        thing.setOnClickListener(this);
        //地理位置点击事件
        btn_location.setOnClickListener(this);
    }

    /**
     * Each cached row becomes a page with its url and cover. With no rows, one page showing the
     * bundled ad_banner drawable keeps the banner non-empty. adEntities stays empty in that case,
     * so onPageClick ignores taps on that page.
     */
    private void initData() {
        adEntities = DataSupport.findAll(AdEntity.class);
        pageViews = new ArrayList<>();

        if (adEntities.size() > 0) {
            for (int i = 0; i < adEntities.size(); i++) {
                Page page = new Page(adEntities.get(i).getUrl(), adEntities.get(i).getCover(), DiscoverFragment.this);
                pageViews.add(page);
            }
        } else {
            Page page = new Page("A ", R.drawable.ad_banner, DiscoverFragment.this);
            pageViews.add(page);
        }

    }

    private void init(){
        //Init Collections
        gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<AdEntity> past
        // erasure, so Gson can turn a JSON array into typed AdEntity objects.
        listType = new TypeToken<ArrayList<AdEntity>>(){}.getType();

        //Init Select City Dialog
        selectCityDialog = new SelectCityDialog(getActivity());

    }

    private void loadView(){
        initData();
        infiniteIndicatorLayout.setImageLoader(new PicassoLoader());
        infiniteIndicatorLayout.addPages(pageViews);
        infiniteIndicatorLayout.setPosition(InfiniteIndicator.IndicatorPosition.Center_Bottom);
        infiniteIndicatorLayout.setOnPageChangeListener(this);
    }


    /**
     * Fetches the ad list. On a successful result the cached AdEntity rows are replaced by the
     * parsed list, which also replaces adEntities in memory, the list onPageClick indexes into.
     */
    private void getAdList() {

        WebServiceUtils.getInstance().adList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null body or an unsuccessful result changes nothing, so the banner keeps the
                // cached or placeholder pages from loadView.
                if (response != null) {
                    LogUtils.v(TAG, "getAd=" + response.toString());
                    ApiCallResult<Object> objectApiCallResult = URLTools.getCommonApiResult(response);
                    if (objectApiCallResult.isSuccess()) {
                        LogUtils.d(TAG, objectApiCallResult.getDataString());
                        // The table is cleared before each parsed entity is saved, so afterwards
                        // it holds exactly the fetched list for the next initData.
                        DataSupport.deleteAll(AdEntity.class);
                        hasListDataUpdate = true;
                        lastTimeUpdateAdViewDate = System.currentTimeMillis();
                        adEntities = gson.fromJson(objectApiCallResult.getDataString(), listType);
                        for (AdEntity adEntity : adEntities) {
                            adEntity.save();
                        }
                        LogUtils.v(TAG, "adEntites" + adEntities.toString());
                        updateAdView(adEntities);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                // Failure only logs; neither the cache nor the banner is touched.
                super.onFailure(statusCode, headers, throwable, response);
                if (response != null) {
                    LogUtils.v(TAG, "ad" + response.toString());
                }
            }
        });
    }

    /**
     * Builds a fresh page list from the given entities and hands it to the banner, then shows the
     * first page. Looping is enabled only for more than one entity. For example, two ads loop
     * endlessly, while a single ad stays as one page. Auto-scrolling then starts.
     */
    final void updateAdView(List<AdEntity> entites) {
        pageViews = new ArrayList<>();
        for (int i = 0; i < entites.size(); i++) {
            Page page = new Page(entites.get(i).getUrl(), entites.get(i).getCover(), DiscoverFragment.this);
            pageViews.add(page);
        }
        infiniteIndicatorLayout.addPages(pageViews);
        infiniteIndicatorLayout.initFirstPage();
        if (entites.size() > 1) {
            infiniteIndicatorLayout.setInfinite(true);
        } else {
            infiniteIndicatorLayout.setInfinite(false);
        }
        infiniteIndicatorLayout.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only the car tile and the location button have cases; the friend, goods and thing tiles
        // reach default and do nothing.
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.cynedor_car:
                intent=new Intent(getActivity(),GoodCarActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_location:
                showSelectCityDialog();
                break;
            default:
                break;
        }
    }

    private void showSelectCityDialog() {
        // Each call installs a new callback before showing. Commit writes the chosen city into
        // tex_city and closes the dialog; cancel does nothing.
        selectCityDialog.setCityOperate(new UpdateDialogOperate() {
            @Override
            public void executeCommit(String currentcity) {
                tex_city.setText(currentcity);
                selectCityDialog.cancel();
            }

            @Override
            public void executeCancel(String selectCity) {

            }
        });
        selectCityDialog.show();
    }

    @Override
    public void onPageClick(int position, Page page) {
        // Positions are checked against adEntities, so a page with no matching entity, such as the
        // placeholder, does nothing when tapped. Type 1 with a crowdfunding id above -1 puts that
        // id into the intent field and starts it for result with request code 15. Type 2 with a
        // non-empty url opens WebActivity on that url.
        if (adEntities != null && adEntities.size() > 0 && position < (adEntities.size())){
            LogUtils.v(TAG,adEntities.get(position).toString());
            if ( adEntities.get(position).getType() == 1){
                if ( adEntities.get(position).getCrowdfunding_id() > -1){
                    intent.putExtra("crowdfunding_id", adEntities.get(position).getCrowdfunding_id());
                    startActivityForResult(intent, 15);
                }
            }else if (adEntities.get(position).getType() == 2){
                //URl
                if (Util.isStringNotNull(adEntities.get(position).getUrl())){
                    intent =new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url",adEntities.get(position).getUrl());
                    startActivity(intent);
                }
            }
        }
    }
}
