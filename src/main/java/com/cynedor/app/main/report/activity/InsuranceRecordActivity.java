/*
 * Shows insurance records in a two-tab ViewPager: one tab is loaded with request type 1 (VIN list)
 * and the other with type 2 (plate list). onCreate wires the views, builds the pager and tab
 * titles, then requests the first page of both lists at once. The selected tab is kept in
 * currentIndex, which tab clicks and page swipes update through setCurDot; pull-to-refresh and
 * load-more act only on the list of that tab. Each list keeps its own page counter: refresh resets
 * it to 1 and rebuilds the adapter, while load-more increments it, appends the batch and rolls it
 * back on failure. Bottom-navigation clicks finish the activity with result code 417 and a
 * "position" extra.
 */
package com.cynedor.app.main.report.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.report.adapter.InsuranceRecordAdapter;
import com.cynedor.app.main.report.adapter.TablePagerAdapter;
import com.cynedor.app.main.report.entity.InsuranceRecordEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the page-change, click and XListView listener, so every callback below reads
 * and writes the same fields.
 */
public class InsuranceRecordActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,XListView.IXListViewListener {
    private TextView tv_report_record_table;
    private RelativeLayout lv_vin_record,lv_plate_record;
    private TextView tv_car_home;
    private TextView tv_message_table;
    private TextView tv_live_plate_title;
    private TextView tab_vin_check2;
    private TextView activity_main_btn_profile;
    private TextView tv_live_vin_tittle;
    private ImageView iv_nodata_vin,iv_nodata_plate;
    /**
     * The two tab title views, taken from the first two children of the options layout; the
     * selected one is kept disabled.
     */
    private TextView[] options;
    /**
     * Index of the selected tab, 0 for the VIN page and 1 for the plate page; onRefresh and
     * onLoadMore use it to pick which list to reload.
     */
    private int currentIndex;
    private ViewPager viewPager;
    private ArrayList<View> views;
    private TablePagerAdapter mAdapter;
    private LinearLayout mViewpageOptions;
    private InsuranceRecordAdapter vinAdapter,plateAdapter;
    private XListView listview_vin,listview_plate;
    /**
     * 1-based page counters used only by load-more; the first-page requests always send 1 and do
     * not read these values.
     */
    private int vinPage = 1,platePage = 1;
/**
 * Indicator bars under the two tabs: the bar under the selected tab gets the tab_discover_gb
 * colour and the other gets white.
 */
TextView tv_line_left,tv_line_right;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_record);
        setTitle(true);
        // The order matters: initView must run before initOptions reads tv_line_left and
        // mViewpageOptions, initPageAdapter must create viewPager before initPageTitle sets its
        // adapter, and the requests come last because their callbacks touch the list views and
        // mGson.
        init();
        initView();
        initPageAdapter();
        initPageTitle();
        vinInsuresList();
        plateInsuresList();
    }

    /**
     * Lists currently shown in each tab; load-more appends new batches to them, so they grow
     * across pages until the next refresh replaces them.
     */
    private List<InsuranceRecordEntity> vinList,plateList;
    /**
     * Hold only the most recently fetched load-more batch before it is appended.
     */
    private List<InsuranceRecordEntity> vinTempList,plateTempList;
    private Gson mGson;
    private Type listType;
    private void init() {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds an
        // ArrayList of InsuranceRecordEntity rather than a list of raw maps.
        listType =  new TypeToken<ArrayList<InsuranceRecordEntity>>() {}.getType();
        mGson = new Gson();
    }

    private void initView() {
        tv_report_record_table = (TextView) findViewById(R.id.tv_report_record_table);
        tv_report_record_table.setOnClickListener(this);

        tv_car_home = (TextView) findViewById(R.id.tv_car_home);
        tv_car_home.setOnClickListener(this);

        tv_message_table = (TextView) findViewById(R.id.tv_message_table);
        tv_message_table.setOnClickListener(this);

        tab_vin_check2= (TextView) findViewById(R.id.tab_vin_check2);
        tab_vin_check2.setOnClickListener(this);

        activity_main_btn_profile = (TextView) findViewById(R.id.activity_main_btn_profile);
        activity_main_btn_profile.setOnClickListener(this);

        mViewpageOptions = (LinearLayout) findViewById(R.id.lv_viewpage_options);

        tv_live_vin_tittle = (TextView) findViewById(R.id.tv_live_vin_tittle);
        tv_live_vin_tittle.setOnClickListener(this);

        tv_live_plate_title = (TextView) findViewById(R.id.tv_live_plate_title);
        tv_live_plate_title.setOnClickListener(this);

        tv_line_left = (TextView) findViewById(R.id.tv_line_left);
        tv_line_right = (TextView) findViewById(R.id.tv_line_right);
    }

    private void initPageAdapter() {
        views = new ArrayList<View>();
        // Each page layout is inflated without a parent and the RelativeLayout is looked up inside
        // it; the order of adds below fixes page 0 as VIN and page 1 as plate.
        lv_vin_record = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.viewpage_vin_insurance_record, null).findViewById(R.id.lv_vin_record);
        lv_plate_record = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.viewpage_plate_insurance_record, null).findViewById(R.id.lv_plate_record);
        views.add(lv_vin_record);
        views.add(lv_plate_record);
        viewPager = (ViewPager) findViewById(R.id.viewpager_record);
        mAdapter = new TablePagerAdapter(views);

        // The list views and their empty-state images live inside the inflated pages, so they are
        // found on the page roots and not through the activity.
        listview_vin = (XListView) lv_vin_record.findViewById(R.id.listview_vin);
        listview_plate = (XListView) lv_plate_record.findViewById(R.id.listview_plate);
        listview_vin.setXListViewListener(this);
        listview_plate.setXListViewListener(this);

        iv_nodata_vin = (ImageView) lv_vin_record.findViewById(R.id.iv_no_data_vin);
        iv_nodata_plate = (ImageView) lv_plate_record.findViewById(R.id.iv_no_data_plate);
    }

    private void initPageTitle() {
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(this);
        initOptions();
    }

    private void initOptions() {
        // Assumes the options layout has at least two children that are TextViews; each child's
        // tab index is stored as its tag for the click handler.
        options = new TextView[2];
        for (int i = 0; i < 2; i++) {
            options[i] = (TextView) mViewpageOptions.getChildAt(i);
            options[i].setEnabled(true);
            options[i].setOnClickListener(this);
            options[i].setTag(i);
        }
        // Starts on tab 0, which matches the ViewPager's default first item, so the title colour
        // and indicator bars agree with the page shown.
        currentIndex = 0;
        options[currentIndex].setEnabled(false);
        options[currentIndex].setTextColor(Color.parseColor("#3d5b96"));
        tv_line_left.setBackgroundColor(getResources().getColor(R.color.tab_discover_gb));
        tv_line_right.setBackgroundColor(getResources().getColor(R.color.white));

    }
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Navigation entries return to the caller with result code 417 and a "position" extra (0,
        // 1, 2 or 4); the back title finishes with no result set.
        switch (v.getId()) {
            case R.id.tv_report_record_table :
                finish();
                break;
            case R.id.tv_car_home :
                intent.putExtra("position", 0);
                setResult(417,intent);
                finish();
                break;
            case R.id.tv_message_table :
                intent.putExtra("position", 1);
                setResult(417,intent);
                finish();
                break;

            case R.id.tab_vin_check2 :
                intent.putExtra("position", 2);
                setResult(417,intent);
                finish();
                break;

            case R.id.activity_main_btn_profile :
                intent.putExtra("position", 4);
                setResult(417,intent);
                finish();
                break;

            case R.id.tv_live_vin_tittle :
                // Reads the tab index stored as the tag by initOptions, then moves the pager; the
                // cast expects this view to carry an Integer tag.
                int position = (Integer) v.getTag();
                setCurView(position);
                setCurDot(position);
                break;

            case R.id.tv_live_plate_title :
                int position1 = (Integer) v.getTag();
                setCurView(position1);
                setCurDot(position1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPageSelected(int position) {
        // Only two pages exist, so any position other than 0 is treated as the plate tab and gets
        // the selected colour and bar.
        if (position == 0) {
            options[0].setTextColor(Color.parseColor("#3d5b96"));
            options[1].setTextColor(Color.parseColor("#b2b2b2"));
            tv_line_left.setBackgroundColor(getResources().getColor(R.color.tab_discover_gb));
            tv_line_right.setBackgroundColor(getResources().getColor(R.color.white));
        }else{
            options[0].setTextColor(Color.parseColor("#b2b2b2"));
            options[1].setTextColor(Color.parseColor("#3d5b96"));
            tv_line_left.setBackgroundColor(getResources().getColor(R.color.white));
            tv_line_right.setBackgroundColor(getResources().getColor(R.color.tab_discover_gb));
        }
        // Keeps currentIndex in step with swipes, so refresh and load-more target the page now on
        // screen.
        setCurDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setCurDot(int positon) {
        // Ignores indexes outside 0..1 and repeated selection. Example: with currentIndex 0,
        // setCurDot(1) disables options[1], re-enables options[0] and sets currentIndex to 1.
        if (positon < 0 || positon > 1 || currentIndex == positon) {
            return;
        }
        options[positon].setEnabled(false);
        options[currentIndex].setEnabled(true);
        currentIndex = positon;
    }

    private void setCurView(int position) {
        // Out-of-range positions are ignored; a valid one triggers onPageSelected through the
        // pager, which updates colours and currentIndex.
        if (position < 0 || position >= 2) {
            return;
        } else {
            viewPager.setCurrentItem(position);
        }
    }
    private void vinInsuresList() {
        // Only the VIN request shows the waiting dialog, and it is closed once a non-null response
        // or a failure arrives.
        ProgressUtil.showWaittingDialog(this);
        // Always asks for page 1 of type 1, so a refresh discards any pages loaded before.
        WebServiceUtils.getInstance().insuresList(1, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    ProgressUtil.closeWaittingDialog();
                    // The dialog is closed before the result is checked, so it closes whether or
                    // not the server reports success.
                    if (apiCallResult.isSuccess()) {
                        vinList =  mGson.fromJson(apiCallResult.getDataString(), listType);
                        updateVinList(vinList);
                        // The no-data image is shown only when the first page is empty;
                        // updateVinList has already swapped in the new adapter.
                        if(vinList.size()>0){
                            iv_nodata_vin.setVisibility(View.GONE);
                        }else{
                            iv_nodata_vin.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // updateVinList is skipped on this path, so the refresh header is stopped
                        // here instead.
                        listview_vin.stopRefresh();
                        Toast.makeText(InsuranceRecordActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                // A failed first-page load leaves the refresh header stopped and shows the no-data
                // image over whatever list was shown before.
                listview_vin.stopRefresh();
                iv_nodata_vin.setVisibility(View.VISIBLE);
                Toast.makeText(InsuranceRecordActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Routes JSON error responses into the string overload with the throwable's text
                // as the message, so both failure kinds share one handling path.
                onFailure(statusCode, headers, String.valueOf(throwable), throwable);
            }
        });
    }
    /**
     * Rebuilds the VIN adapter from scratch on every first-page load and scrolls back to the top.
     * The adapter is given vinList, the same list passed in as entities.
     */
    private void updateVinList(List<InsuranceRecordEntity> entities) {
        if(entities.size()== 0){
            listview_vin.setVisibility(View.GONE);
        }else{
            listview_vin.setVisibility(View.VISIBLE);
        }

        // A full page is taken to be 20 records: a batch of 20 or more enables pull-to-load, and a
        // shorter batch (say 13) is treated as the last page.
        if(entities.size()<20){
            listview_vin.setPullLoadEnable(false);
        }else{
            listview_vin.setPullLoadEnable(true);
        }
        vinAdapter = new InsuranceRecordAdapter(this, vinList,1);
        listview_vin.setAdapter(vinAdapter);
        vinAdapter.update(entities);
        listview_vin.setVisibility(View.VISIBLE);
        listview_vin.setSelection(0);
        listview_vin.stopRefresh();
    }
    private void loadVinList() {
        // Requests the page onLoadMore has already advanced vinPage to; a page of 2 means the
        // second batch of 20.
        WebServiceUtils.getInstance().insuresList(1, vinPage, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // The load-more footer is stopped before the result is checked, so it resets
                    // on both the success and the error path.
                    listview_vin.stopLoadMore();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        vinTempList =  mGson.fromJson(apiCallResult.getDataString(), listType);
                        loadmoreVinList(vinTempList);
                    } else {
                        // Rolls the counter back so the next load-more asks for the same page
                        // again: vinPage goes 1 to 2 in onLoadMore and back to 1 here.
                        vinPage--;
                        Toast.makeText(InsuranceRecordActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listview_vin.stopLoadMore();
                vinPage--;
                Toast.makeText(InsuranceRecordActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(throwable), throwable);
            }
        });
    }
    /**
     * Appends the new batch to vinList and refreshes the adapter with the whole list; it relies on
     * vinList and vinAdapter set by an earlier first-page load.
     */
    public void loadmoreVinList(List<InsuranceRecordEntity> tempEntity){
        for(int i= 0; i<tempEntity.size();i++){
            vinList.add(tempEntity.get(i));
        }
        vinAdapter.update(vinList);
        // The size check uses only the new batch, so a 20-record batch leaves load-more enabled
        // even when the next page turns out empty.
        if(tempEntity.size()<20){
            listview_vin.setPullLoadEnable(false);
        }else{
            listview_vin.setPullLoadEnable(true);
        }
    }

    private void plateInsuresList() {
        // Same flow as vinInsuresList with request type 2, but without the waiting dialog.
        WebServiceUtils.getInstance().insuresList(2, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        plateList =  mGson.fromJson(apiCallResult.getDataString(), listType);
                        updatePlateList(plateList);
                        if(plateList.size()>0){
                            iv_nodata_plate.setVisibility(View.GONE);
                        }else{
                            iv_nodata_plate.setVisibility(View.VISIBLE);
                        }
                    } else {
                        listview_plate.stopRefresh();
                        Toast.makeText(InsuranceRecordActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listview_plate.stopRefresh();
                iv_nodata_plate.setVisibility(View.VISIBLE);
                Toast.makeText(InsuranceRecordActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(throwable), throwable);
            }
        });
    }
    /**
     * Mirrors updateVinList for the plate tab, building its adapter with mode 2 around plateList.
     */
    private void updatePlateList(List<InsuranceRecordEntity> entities) {
        if(entities.size()== 0){
            listview_plate.setVisibility(View.GONE);
        }else{
            listview_plate.setVisibility(View.VISIBLE);
        }

        if(entities.size()<20){
            listview_plate.setPullLoadEnable(false);
        }else{
            listview_plate.setPullLoadEnable(true);
        }
        plateAdapter = new InsuranceRecordAdapter(this, plateList,2);
        listview_plate.setAdapter(plateAdapter);
        plateAdapter.update(entities);
        listview_plate.setVisibility(View.VISIBLE);
        listview_plate.setSelection(0);
        listview_plate.stopRefresh();
    }
    /**
     * Plate counterpart of loadVinList; a failed or unsuccessful response undoes the platePage
     * increment made in onLoadMore.
     */
    private void loadPlateList() {
        WebServiceUtils.getInstance().insuresList(2, platePage, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    listview_plate.stopLoadMore();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        plateTempList =  mGson.fromJson(apiCallResult.getDataString(), listType);
                        loadmorePlateList(plateTempList);
                    } else {
                        platePage--;
                        Toast.makeText(InsuranceRecordActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listview_plate.stopLoadMore();
                platePage--;
                Toast.makeText(InsuranceRecordActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(throwable), throwable);
            }
        });
    }
    /**
     * Appends to plateList and refreshes plateAdapter; it needs plateInsuresList to have succeeded
     * first so that both exist.
     */
    public void loadmorePlateList(List<InsuranceRecordEntity> tempEntity){
        for(int i= 0; i<tempEntity.size();i++){
            plateList.add(tempEntity.get(i));
        }
        plateAdapter.update(plateList);
        if(tempEntity.size()<20){
            listview_plate.setPullLoadEnable(false);
        }else{
            listview_plate.setPullLoadEnable(true);
        }
    }
    @Override
    public void onRefresh() {
        // Refresh reloads only the selected tab, resetting its page counter so later load-more
        // calls start again from page 2.
        if(currentIndex == 0){
            vinPage = 1;
            vinInsuresList();
        }else{
            platePage = 1;
            plateInsuresList();
        }
    }

    @Override
    public void onLoadMore() {
        if(currentIndex == 0){
            // The counter is advanced before the request is sent, and loadVinList or loadPlateList
            // undo it if the load fails.
            vinPage++;
            loadVinList();
        }else{
            platePage++;
            loadPlateList();
        }
    }
}
