/*
 * Shows a paged list of vehicle reports filtered by a status string from the fragment arguments,
 * first from the local LitePal cache and then from the server, and starts a paid VIN check from a
 * tapped row. onCreate reads the arguments, and onActivityCreated runs init, initView and loadView
 * in that order. Each time the page becomes visible, reloadData calls listRefresh, which replaces
 * the list, while onLoadMore calls listloadMore, which appends the next page. Tapping a row with
 * status 103 or 200 runs a chain of requests and dialogs through checkVin, getSupportBrand1,
 * getPackageOverage and useChoice. That chain shares reportEntity, brandsEntity and
 * isSupportCheckTime. onDestroy writes the list back to the cache only if server data arrived.
 */
package com.cynedor.app.main.report.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.adapter.ReportAdapter;
import com.cynedor.app.main.report.adapter.ReportDetailAdapter;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.main.vin.VinCheckFragment;
import com.cynedor.app.main.vin.entity.BrandEntity;
import com.cynedor.app.main.vin.entity.BrandsEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.dialog.CongratulationDialog;
import com.cynedor.app.view.dialog.LackBalanceDialog;
import com.cynedor.app.view.dialog.NotSupportCheckTimeDialog;
import com.cynedor.app.view.dialog.ShowBrandNameDialog;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Implements both adapter callbacks so that child-view clicks in rows reach click, and the
 * XListView listener so that onLoadMore can page the list. The adapter is built with this fragment
 * passed as two of its arguments.
 */
public class NewVehicleReportFragment extends BaseFragment implements ReportAdapter.Callback, ReportDetailAdapter.Callback, XListView.IXListViewListener {
    private String TAG = "VehicleReportFragment";

    private View rootView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private XListView xListView;
    private TextView tv_empty_view;
    private ImageView emp_image;
    private TextView emp_tex;
    private LinearLayout tv_empty_linearlayout;
    private FragmentManager manager;
    private FragmentTransaction ft;
    private VinCheckFragment vinCheckFragment;
    private ReportDetailAdapter reportAdapter;
    private ImageView iv_advertisement_report;
    /**
     * Separate 1-based page counters for the normal list and the search list, so leaving search
     * mode does not lose the normal paging position.
     */
    private int page = 1;
    private int search_page = 1;
    /**
     * Page size used to decide whether another page may exist. A reply with fewer items than this
     * disables pull-to-load. It is not sent with the request.
     */
    private int count = 20;
    private Gson gson;
    private Type listType, brandListType;
    private BrandsEntity brandsEntity;
    /**
     * matchReportEntities holds search results and tempReportEntities holds the most recently
     * loaded page. Keeping search results apart leaves reportEntities intact for stopSearchMode to
     * restore.
     */
    private List<ReportEntity> matchReportEntities, tempReportEntities;
    private boolean isSupportCheckBrand = false;// 是否匹配到查询的品牌
    /**
     * matchCheckTime overwrites this value and resetCheckStatus puts it back to -2. useChoice
     * reads it after a submit to choose which toast to show.
     */
    private int isSupportCheckTime = -2;// 是否处于被查询的时间范围，命中返回 0，初始为 -2
    private int Brand_id;
    public boolean isSearchMode = false;
    /**
     * Cleared only by a successful non-search refresh and set again by resetData. firstTimeLoad
     * fetches only while it is true.
     */
    private boolean isFirstTimeLoad = true;
    /**
     * Set by any successful list or load-more reply. onDestroy saves the cache only when it is
     * set, so a session with no server data leaves the stored rows untouched.
     */
    private boolean hasListDataUpdate = false;
    private List<ReportEntity> reportEntities;
    private List<BrandEntity> brandEntities;
    private String status;
    private Context context;
    private ShowBrandNameDialog showBrandNameDialog;
    private LackBalanceDialog md_insufficient_balance;
    private NotSupportCheckTimeDialog md_not_support_check_time;
    private long lastTimeUpdateSupportBrand;
    /**
     * Where-clause built once by init from status. It selects cached rows in init and deletes them
     * after each successful server reply.
     */
    private StringBuffer sb;
    private int package_overage = 0;
    private String keyword = "";
    private CongratulationDialog mTipeDialog;
    /**
     * Set when recharging returns successfully. getSupportBrand1 reads it once and clears it, so
     * only the check right after paying skips the out-of-time dialog.
     */
    private boolean isPay = false;
    private int service_tip;
    /**
     * Row last tapped in click. The VIN check chain, the recharge re-check and useChoice all read
     * its VIN and report fields.
     */
    private ReportEntity reportEntity;
    /**
     * Texts handed to CongratulationDialog by showDialog. They are filled just before each call.
     */
    String tipe1;
    String tipe2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present and must carry "status". A missing bundle throws
        // here, and a null status would throw later at status.equals in setUserVisibleHint.
        Bundle b = getArguments();
        status = b.getString("status");
        isSearchMode = b.getBoolean("isSearchMode", false);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.viewpage_vehicle_report, container, false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.v(TAG, "setUserVisibleHint=" + isAdded());
        LogUtils.v(TAG, "setUserVisibleHintSearchMode=" + isSearchMode);
        // Requires the fragment to be attached, because loadView and reloadData touch views that
        // exist only after onActivityCreated has run.
        if (isVisibleToUser && isAdded()) {
            if(status.equals("103|200")){
                if (Util.isTimeIntervalLargerThan(System.currentTimeMillis(), lastTimeUpdateSupportBrand, 5)) {
                    LogUtils.v(TAG, "updateSupportView");
                    if (isNetworkConnected()) {
                    }
                }
            }
            // Runs on every switch to this page, so the adapter and listeners are set again and a
            // server refresh is started each time.
            loadView();
            reloadData();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.v(TAG, "onDestory");
        // reportEntities here is the last non-search list, including any pages appended by
        // load-more. Search results are never written to the cache.
        if (hasListDataUpdate) {
            if (reportEntities != null && reportEntities.size() > 0) {
                DataSupport.saveAll(reportEntities);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs the fragment manager and the activity, initView needs the inflated rootView,
        // and loadView needs both the adapter and the views, so this order must be kept.
        this.manager = getFragmentManager();
        init();
        initView();
        loadView();
    }

    /**
     * With a network connection this shows the spinner and fetches the first page. Offline, it
     * puts the load-fail text in the empty view, hides the no-record image and stops the spinner,
     * leaving any cached rows on screen.
     */
    public void reloadData() {
        if (isNetworkConnected()) {
            swipeRefreshLayout.setRefreshing(true);
            listRefresh();
        } else {
            tv_empty_view.setVisibility(View.VISIBLE);
            tv_empty_view.setText(getString(R.string.msg_load_fail));
            emp_image.setVisibility(View.GONE);
            emp_tex.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Builds the shared Gson list types, the dialogs and the cache query. The adapter is created
     * with the cached rows, so the list shows data before the server replies.
     */
    private void init() {
        ft = manager.beginTransaction();
        vinCheckFragment = new VinCheckFragment();
        gson = new Gson();
        listType = new TypeToken<ArrayList<ReportEntity>>() {
        }.getType();
        brandListType = new TypeToken<ArrayList<BrandEntity>>() {
        }.getType();
        md_insufficient_balance = new LackBalanceDialog(getActivity());
        context = getActivity().getApplicationContext();
        showBrandNameDialog = new ShowBrandNameDialog(getActivity());
        md_not_support_check_time = new NotSupportCheckTimeDialog(getActivity());
        sb = new StringBuffer();
        if (Util.isStringNotNull(status)) {
            LogUtils.v(TAG, "status=" + status);
            // split takes a regex, so the pipe must be escaped. For example, status "103|200"
            // gives parts ["103","200"] and sb "status = 103 or status = 200", while status "105"
            // gives "status = 105".
            if (status.contains("|")) {
                LogUtils.v(TAG, "statusLe=" + status.split("\\|").length);
                String[] parts = status.split("\\|");
                LogUtils.v(TAG, "parts" + parts.length);
                for (int i = 0; i < parts.length; i++) {
                    if (i == 0) {
                        sb.append("status = " + parts[i]);
                    } else {
                        sb.append(" or status = " + parts[i]);
                    }
                }
            } else {
                sb.append("status = " + status);
            }
        }
        LogUtils.v(TAG, "sb" + sb.toString());

        // Loads only the cached reports whose status matches this page's clause. The brand table
        // is loaded whole and is used by matchBrand for VIN prefix matching.
        reportEntities = DataSupport.where(sb.toString()).find(ReportEntity.class);
        brandEntities = DataSupport.findAll(BrandEntity.class);
        LogUtils.v(TAG, "reportEntities=" + reportEntities);
        tempReportEntities = new ArrayList<ReportEntity>();
        reportAdapter = new ReportDetailAdapter(this, reportEntities, this);
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_vehicle_report_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_basic_blue);

        xListView = (XListView) rootView.findViewById(R.id.fragment_vehicle_report_listview);
        tv_empty_view = (TextView) rootView.findViewById(R.id.fragment_vehicle_report_tv_empty_view);
        tv_empty_linearlayout = (LinearLayout) rootView.findViewById(R.id.fragment_vehicle_report_tv_empty);
        emp_image = (ImageView) rootView.findViewById(R.id.empty_img);
        emp_tex = (TextView) rootView.findViewById(R.id.empty_tex);
        setupUI(rootView.findViewById(R.id.fragment_vehicle_report_framelayout_parent));
        // The header is inflated without a parent and added before the adapter is set in loadView.
        View headerview = LayoutInflater.from(getActivity()).inflate(R.layout.report_lisview_header, null);
        xListView.addHeaderView(headerview);
    }


    /**
     * XListView's own pull-to-refresh stays off because the SwipeRefreshLayout handles refresh.
     * Load-more starts disabled, and updateList or loadMoreList turn it on only after a full page
     * arrives.
     */
    private void loadView() {
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setEmptyView(tv_empty_linearlayout);
        xListView.setAdapter(reportAdapter);
        xListView.setVisibility(View.VISIBLE);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
    }

    public void setupUI(View view) {
    }


    /**
     * Left empty because XListView pull-to-refresh is disabled in loadView, so refresh only comes
     * through the SwipeRefreshLayout listener.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {//加载更多
        // The counter for the active mode is raised before the request. listloadMore lowers it
        // again on failure, for example 1 to 2 for the request and back to 1 on error, so the next
        // pull asks for the same page.
        if (isSearchMode) {
            search_page++;
            listloadMore(search_page, count);
        } else {
            page++;
            listloadMore(page, count);
        }
        LogUtils.v(TAG, "--------onLoadMore---------------");

    }

    /**
     * Resets only the active mode's counter to 1. In normal mode it also clears keyword so the
     * request is unfiltered, while search mode keeps the keyword set by startSearchMode.
     */
    public void listRefresh() {
        LogUtils.v(TAG, "listRefresh");
        int _page;
        if (isSearchMode) {
            _page = search_page = 1;
        } else {
            keyword = "";
            _page = page = 1;
        }
        WebServiceUtils.getInstance().reportList(_page, keyword, status, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Every callback stops the spinner, so a failed request never leaves it running.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (null != response) {
                    LogUtils.d(TAG, response.toString());
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        hasListDataUpdate = true;
                        // Clears the cached rows for this status. The new list reaches the cache
                        // only in onDestroy, because hasListDataUpdate is now set.
                        DataSupport.deleteAll(ReportEntity.class, sb.toString());
                        LogUtils.d(TAG, apiResultModel.getDataString());
                        // The reply can arrive after the fragment has been detached, so the views
                        // are changed only while it is attached.
                        if (isAdded()) {
                            // Switches the empty view from load-fail text to the no-record image.
                            // The list shows it only while it has no rows, because
                            // tv_empty_linearlayout is the list's empty view.
                            tv_empty_linearlayout.setVisibility(View.VISIBLE);
                            tv_empty_view.setVisibility(View.GONE);
                            emp_image.setVisibility(View.VISIBLE);
                            emp_tex.setVisibility(View.VISIBLE);
                            emp_image.setImageResource(R.drawable.no_record);
                        }
                        // Search results go into their own list, so the normal list survives for
                        // stopSearchMode to restore.
                        if (isSearchMode) {
                            matchReportEntities = gson.fromJson(apiResultModel.getDataString(), listType);
                            updateList(matchReportEntities);
                        } else {
                            // Only a successful non-search refresh clears this flag, so
                            // firstTimeLoad stops refetching after one.
                            isFirstTimeLoad = false;
                            reportEntities = gson.fromJson(apiResultModel.getDataString(), listType);
                            updateList(reportEntities);
                        }
                    } else {
                        // On a rejected reply the list is left as it was and only the server
                        // message is shown.
                        Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    /**
     * The count parameter is only compared through loadMoreList against the field of the same
     * name, not sent. The request uses the page number, keyword and status, as in listRefresh.
     */
    private void listloadMore(int _page, int count) {
        if (!isSearchMode) {
            keyword = "";
        }
        WebServiceUtils.getInstance().reportList(_page, keyword, status, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (null != response) {
                    LogUtils.d(TAG, response.toString());
                    xListView.stopLoadMore();
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        hasListDataUpdate = true;
                        // Clears the cached rows for this status just as a refresh does. The
                        // appended list is saved in onDestroy.
                        DataSupport.deleteAll(ReportEntity.class, sb.toString());
                        LogUtils.d(TAG, apiResultModel.getDataString());
                        tempReportEntities = gson.fromJson(apiResultModel.getDataString(), listType);

                        loadMoreList(tempReportEntities);
                    } else {
                        Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                xListView.stopLoadMore();
                // Rolls back the counter raised by onLoadMore so a retry fetches the same page.
                if (isSearchMode) {
                    search_page--;
                } else {
                    page--;
                }
                Toast.makeText(context, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                xListView.stopLoadMore();
                if (isSearchMode) {
                    search_page--;
                } else {
                    page--;
                }
                Toast.makeText(context, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the adapter's data and scrolls to the top. Load-more is enabled only for a full
     * page: 20 rows enable it, while 7 rows disable it because no further page can exist.
     */
    private void updateList(List<ReportEntity> reportEntities) {
        reportAdapter.update(reportEntities);
        xListView.setVisibility(View.VISIBLE);
        xListView.setSelection(0);
        if (reportEntities.size() < count) {
            xListView.setPullLoadEnable(false);
        } else {
            xListView.setPullLoadEnable(true);
        }
    }

    /**
     * Appends the page to the active mode's list and hands the whole list back to the adapter. In
     * search mode matchReportEntities must already be set by a search refresh. For example, 20
     * rows plus a page of 13 gives 33 rows, and load-more is turned off since 13 is less than 20.
     */
    private void loadMoreList(List<ReportEntity> tempReportEntities) {
        for (int i = 0; i < tempReportEntities.size(); i++) {
            if (isSearchMode) {
                matchReportEntities.add(tempReportEntities.get(i));
            } else {
                reportEntities.add(tempReportEntities.get(i));
            }
        }
        if (isSearchMode) {
            reportAdapter.update(matchReportEntities);
        } else {
            reportAdapter.update(reportEntities);
        }
        if (tempReportEntities.size() < count) {
            xListView.setPullLoadEnable(false);
        } else {
            xListView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edited report comes back under the "EmissionEntity" extra. It is written to its
        // LitePal row by id and then replaced in the adapter in place.
        if (requestCode == 1 && resultCode == 2) {
            Bundle b = data.getExtras();
            ReportEntity reportEntity = (ReportEntity) b.getSerializable("EmissionEntity");
            LogUtils.v(TAG, reportEntity.toString());
            reportEntity.update(reportEntity.getId());
            reportAdapter.updateItem(reportEntity);
        } else if (requestCode == 18 && resultCode == 19) {  //充值成功，进行检查
            isPay = true;
            checkVin(reportEntity.getVIN());
        }else if (requestCode==410 && resultCode==319){
            if (data!=null){
                int total= data.getIntExtra("total",1);
                boolean presented=data.getBooleanExtra("presented",false);
                if(presented){
                    tipe1="获得1次查询机会";
                    tipe2="发布越多获赠越多，最高可获得5次！";
                    showDialog();
                }else{
                    ((MainActivity)getActivity()).changeTab(0);
                }
            }
        }else if (data!=null&&requestCode==410&&resultCode==318){
            int total= data.getIntExtra("total",1);
            boolean presented=data.getBooleanExtra("presented",false);
            if(presented){
                tipe1="获得1次查询机会";
                tipe2="发布越多获赠越多，最高可获得5次！";
                showDialog();
            }else{
                ((MainActivity)getActivity()).changeTab(0);
            }
        }else if(requestCode==410&&resultCode==411){
            ((MainActivity)getActivity()).changeTab(0);
        }
    }

    /**
     * Builds a new dialog on each call. Both buttons only dismiss it, and MainActivity switches to
     * tab 0 right after show without waiting for the user.
     */
    private void showDialog() {
        mTipeDialog=new CongratulationDialog(getActivity());
        mTipeDialog.setTipe1(tipe1);
        mTipeDialog.setTipe2(tipe2);
        mTipeDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String text) {
                if(mTipeDialog!=null){
                    mTipeDialog.dismiss();
                }
            }
            @Override
            public void executeCommit(String text) {
                mTipeDialog.dismiss();
            }
        });
        mTipeDialog.show();
        ((MainActivity)getActivity()).changeTab(0);
    }

    /**
     * Asks the server which brand the VIN belongs to, then decides how the check goes on based on
     * has_fixed, the brand's query time window and isPay.
     */
    private void getSupportBrand1(  String vin) {
        // isPay covers only this check, the one that follows the recharge.
        final boolean paid = isPay;
        // The flag is cleared before the asynchronous call, so any later check starts unpaid even
        // if this request fails.
        isPay = false;
        WebServiceUtils.getInstance().getbrand(vin, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    // A non-success reply ends the chain with nothing shown to the user.
                    if (apiResultModel.isSuccess()) {
                        brandsEntity = gson.fromJson(apiResultModel.getDataString(), BrandsEntity.class);
                        Brand_id = brandsEntity.getId();
                        String query_time_end = brandsEntity.getQuery_time_end();
                        String query_time_begin = brandsEntity.getQuery_time_begin();
                        String name = brandsEntity.getName();
                        // has_fixed equal to 1 ends the chain with a toast naming the brand, and
                        // nothing is submitted. Any other value moves on to the time window check.
                        if (brandsEntity.getHas_fixed() == 1) {
                            String return_msg1 = context.getString(R.string.brand_name);
                            String return_msg = String.format(return_msg1, brandsEntity.getName());
                            Toast.makeText(getActivity(), return_msg, Toast.LENGTH_SHORT).show();
                        } else {
                            if (matchCheckTime() != 0) {
                                // 不在查询时间段  弹框提醒，是否继续检查
                                if(paid==false){
                                    showNotSupportCheckTimeDialog(brandsEntity);
                                }else {
                                    getPackageOverage();
                                }

                            } else {
                                // 在查询时间段  弹框询问查询次数
                                getPackageOverage();
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failure only clears the brand flag. The user sees nothing and the chain stops.
                isSupportCheckBrand = false;
                if (errorResponse != null) {
                    LogUtils.v(TAG, "getSupportBrandFail=" + errorResponse.toString());
                }
            }
        });
    }

    /**
     * Unlike getSupportBrand1, this parses the whole response as BrandsEntity and tests its status
     * field for "success". It has no has_fixed or isPay handling, so outside the time window it
     * always asks first.
     */
    private void getSupportBrand(String vin) {
        WebServiceUtils.getInstance().getbrand(vin, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    brandsEntity = gson.fromJson(response.toString(), BrandsEntity.class);
                    LogUtils.d(TAG, "apiResultModel.getDataString()" + brandsEntity.getStatus().equals("success"));
                    if (brandsEntity.getStatus().equals("success")) {
                        LogUtils.d(TAG, "brandsEntity" + brandsEntity.getStatus());
                        Brand_id = brandsEntity.getId();
                        String query_time_end = brandsEntity.getQuery_time_end();
                        String query_time_begin = brandsEntity.getQuery_time_begin();
                        String name = brandsEntity.getName();
                        if (matchCheckTime() != 0) {
                            // 不在查询时间段  弹框提醒，是否继续检查
                            showNotSupportCheckTimeDialog(brandsEntity);
                        } else {
                            // 在查询时间段  弹框询问查询次数
                            getPackageOverage();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                isSupportCheckBrand = false;
                if (errorResponse != null) {
                    LogUtils.v(TAG, "getSupportBrandFail=" + errorResponse.toString());
                }
            }
        });
    }

    /**
     * Scans the cached brand codes for one that prefixes the VIN. For example, code "ABC" matches
     * VIN "ABC123…" and stops at the first match. If no code matches, resetCheckStatus also clears
     * brandsEntity. An empty or missing brand table changes nothing.
     */
    private void matchBrand(  String vin) {
        Log.v(TAG, vin);
        if (brandEntities != null && brandEntities.size() > 0) {  // 检查是否匹配到品牌
            for (int i = 0; i < brandEntities.size(); i++) {
                if (brandEntities.get(i).getCode() != null) {
                    for (int j = 0; j < brandEntities.get(i).getCode().length; j++) {
                        LogUtils.v(TAG, brandEntities.get(i).getCode()[j] + "code");
                        LogUtils.v(TAG, vin.startsWith(brandEntities.get(i).getCode()[j].toString()) + "");
                        if (vin.startsWith(brandEntities.get(i).getCode()[j].toString())) {  // 匹配到了当前的品牌
                            isSupportCheckBrand = true;
                            return;
                        }
                    }
                }
            }

            resetCheckStatus();
        }

    }

    /**
     * Brings the check state back to its starting values. useChoice calls it after a successful
     * submit, and matchBrand calls it when no brand matches.
     */
    private void resetCheckStatus() {
        brandsEntity = null;
        isSupportCheckBrand = false;
        isSupportCheckTime = -2;
    }

    /**
     * getSupportBrand1 runs asynchronously, so matchBrand runs before the reply arrives. The log
     * below sees brandsEntity as it was before this check, or null if matchBrand reset it, and the
     * reply sets it afresh.
     */
    private void checkVin(String VIN) {
        getSupportBrand1( VIN);
        matchBrand(VIN);
        if (brandsEntity != null) {
            LogUtils.v(TAG, "brandEntity=" + brandsEntity.toString());
        }
    }

    /**
     * Recomputes the window result from the current brand when one is set. Otherwise it returns
     * the stored value, which is -2 after a reset, so callers treat a missing brand as outside the
     * window because they test for non-zero.
     */
    private int matchCheckTime() {
        if (brandsEntity != null) {
            LogUtils.v(TAG, brandsEntity.toString());
            isSupportCheckTime = Util.isTimeInInterval(brandsEntity.getQuery_time_begin(), brandsEntity.getQuery_time_end());
            LogUtils.v(TAG, "isSupportCheckTime=" + isSupportCheckTime);
        }
        return isSupportCheckTime;
    }

    // 是否继续检查
    private void showNotSupportCheckTimeDialog(BrandsEntity brandsEntity) {
        // Confirming continues to the balance query, while cancelling ends the chain. The dialog
        // also shows the brand's name and its query time window.
        md_not_support_check_time.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String text) {
                if (md_not_support_check_time != null)
                    md_not_support_check_time.dismiss();
            }

            @Override
            public void executeCommit(String text) {
                if (md_not_support_check_time != null) {
                    md_not_support_check_time.dismiss();
                    getPackageOverage();
                }
            }
        }, brandsEntity.getName(), brandsEntity.getQuery_time_begin(), brandsEntity.getQuery_time_end());
        md_not_support_check_time.show();
    }

    //获取查询剩余值
    private void getPackageOverage() {
        // The wait dialog is closed in every callback. A failure with no error body, or with a
        // body that is not JSON, closes it silently, with no toast.
        ProgressUtil.showWaittingDialog(context);
        // Runs on the main-thread callbacks of the HTTP handler, so the dialogs it opens can be
        // shown directly.
        WebServiceUtils.getInstance().packageOverage(0L, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (null != response) {
                    LogUtils.v(TAG, "getPackageOverage=" + response.toString());
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        try {
                            // "total" is read from the top level of the response, not from its
                            // data part. A positive count leads to the brand confirmation, zero or
                            // less leads to the recharge prompt, and a missing key ends the chain
                            // silently through the caught exception.
                            package_overage = response.getInt("total");
                            if (package_overage > 0) {
                                showBrandName(package_overage);
                            } else {
                                showInsufficientBalance();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                if (errorResponse != null) {
                    LogUtils.v(TAG, "fail" + errorResponse.toString());
                    Toast.makeText(context, R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }
        });
    }


    /**
     * Confirming submits the check through useChoice. brandsEntity must still be set when this
     * runs, because its name fills the dialog.
     */
    private void showBrandName(int package_overage) {
        showBrandNameDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String text) {
                if (showBrandNameDialog != null)
                    showBrandNameDialog.dismiss();
            }

            @Override
            public void executeCommit(String text) {
                if (showBrandNameDialog != null) {
                    showBrandNameDialog.dismiss();
                    useChoice();
                }
            }
        }, brandsEntity.getName());
        showBrandNameDialog.show();
    }

    // 提示车辆余额不足，询问是否充值
    private void showInsufficientBalance() {
        md_insufficient_balance.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String text) {
                if (md_insufficient_balance != null)
                    md_insufficient_balance.dismiss();
            }

            @Override
            public void executeCommit(String text) {
                if (md_insufficient_balance != null) {
                    md_insufficient_balance.dismiss();
                    // The result of request code 18 is handled in onActivityResult, where result
                    // 19 re-runs the check for the same row with isPay set.
                    Intent intent_pay = new Intent(getActivity(), PayActivity.class);
                    intent_pay.putExtra("type", 21);
                    startActivityForResult(intent_pay, 18);
                }
            }
        });
        md_insufficient_balance.show();
    }

    /**
     * Submits the check using the tapped row's VIN, report id, plate number and motor number
     * together with the brand id from getSupportBrand1. reportEntity and brandsEntity must both
     * still be set.
     */
    private void useChoice() {
        ProgressUtil.showWaittingDialog(context);
        WebServiceUtils.getInstance().useChoice(reportEntity.getVIN(), reportEntity.getReport_id(), brandsEntity.getId(), reportEntity.getPlate_number(), reportEntity.getMotor_number(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (null != response) {
                    LogUtils.v(TAG, "useChoice=" + response.toString());
                   ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        // 在检查进行中页面
                        ((MainActivity)getActivity()).changeTabToReportFragmentAndRefresh(1);
                        // isSupportCheckTime still holds the window result from matchCheckTime,
                        // because the reset happens only after this toast is chosen.
                        if (isSupportCheckTime == 0) {
                            Toast.makeText(context, R.string.has_summit_vin_report_at_check_time, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.has_summit_vin_report_not_at_check_time, Toast.LENGTH_SHORT).show();
                        }
                        // Clearing the state first means the next tapped row starts a fresh check.
                        // The refresh then reloads this page after the status change.
                        resetCheckStatus();
                        listRefresh();
                        ((MainActivity)getActivity()).updateCheckNum();
                        ((MainActivity)getActivity()).updateAboutToExpirePackageCount();
                    } else {
                        // A reply without a code field, or with any code other than 888, only
                        // shows the server message.
                        if (response.has("code")) {
                            // 888：余额不足
                            if (apiResultModel.getCode() == 888) {
                                showInsufficientBalance();
                            } else {
                                Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A JSON failure shows the submit-failed toast only when a body came back, while
                // the string-body failure below always shows it.
                ProgressUtil.closeWaittingDialog();
                if (errorResponse != null) {
                    LogUtils.v(TAG, "useChoice=" + errorResponse.toString());
                    Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Acts only when the keyword differs from the current one. It sets search state and starts the
     * spinner but sends no request itself, so a later listRefresh fetches page 1 with this
     * keyword.
     */
    public void startSearchMode(String keyword) {
        LogUtils.v(TAG, "startSearchMode");
        if (!this.keyword.equals(keyword)) {
            swipeRefreshLayout.setRefreshing(true);
            isSearchMode = true;
            search_page = 1;
            this.keyword = keyword;
        }

    }

    /**
     * Fetches only until the first successful non-search refresh, or again after resetData.
     */
    public void firstTimeLoad() {
        if (isFirstTimeLoad) {
            reloadData();
        }

    }

    /**
     * Restores the normal list without a request. The normal page counter keeps its value, so
     * load-more continues from where it was.
     */
    public void stopSearchMode() {
        LogUtils.v(TAG, "stopSearchMode");
        isSearchMode = false;
        keyword = "";
        reportAdapter.update(reportEntities);
    }

    /**
     * Empties the lists in place, so the adapter shows nothing, and resets the flags so the next
     * firstTimeLoad fetches again. The page counters are left unchanged.
     */
    public void resetData() {
        LogUtils.v(TAG, "resetData");
        if (reportEntities != null) {
            reportEntities.clear();
            updateList(reportEntities);
        }

        if (matchReportEntities != null) {
            matchReportEntities.clear();
        }
        if (tempReportEntities != null) {
            tempReportEntities.clear();
        }
        isSearchMode = false;
        isFirstTimeLoad = true;
        hasListDataUpdate = false;
    }

    //监听itemchild的点击事件
    @Override
    public void click(View v) {
        // The tag holds the row position set by the adapter, and getItem uses it to pick the
        // tapped report.
        int position = (int) v.getTag();
        reportEntity = reportAdapter.getItem(position);
        LogUtils.v(TAG, "position=" + position);
        LogUtils.v(TAG, reportEntity.toString());
        // Statuses 102, 105, 107 and 108 only show a centered "checking" toast, and 106 does the
        // same unless service_tip is 1. Statuses 103 and 200 start the VIN check, and any other
        // status does nothing.
        switch (reportEntity.getStatus()) {
            case 102:
            case 105:
            case 107:
            case 108:
                LayoutInflater inflater1 = getActivity().getLayoutInflater();
                View customlayout1 = inflater1.inflate(R.layout.toast_report_in_query1, null);
                TextView tvTitle1 = (TextView) customlayout1.findViewById(R.id.toast_text);
                tvTitle1.setPadding(10, 25, 10, 25);
                Toast toast = new Toast(getActivity());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(customlayout1);
                tvTitle1.setText(getResources().getString(R.string.toast_report_checking));
                toast.show();
                break;
            case 106:
                // service_tip 1 shows a message that includes the row's brand name instead of the
                // standard checking text.
                if (reportEntity.getService_tip() == 1) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View customlayout = inflater.inflate(R.layout.toast_report_in_query1, null);
                    TextView tvTitle = (TextView) customlayout.findViewById(R.id.toast_text);
                    tvTitle.setPadding(10, 25, 10, 25);
                    Toast toast1 = new Toast(getActivity());
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.setView(customlayout);
                    String brand_range = reportEntity.getBrand_query_time_begin()
                            + "-" + reportEntity.getBrand_query_time_end();
                    String return_msg="老板您好,该" + reportEntity.getBrand() + "的车辆报告预计在8:30生成,感谢支持！";
                    tvTitle.setText(return_msg);
                    toast1.show();
                    // Both 106 branches end with break, so this case never falls through into the
                    // 103/200 check.
                    break;
                } else {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View customlayout = inflater.inflate(R.layout.toast_report_in_query1, null);
                    TextView tvTitle = (TextView) customlayout.findViewById(R.id.toast_text);
                    tvTitle.setPadding(10, 25, 10, 25);
                    Toast toast1 = new Toast(getActivity());
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.setView(customlayout);
                    tvTitle.setText(getResources().getString(R.string.toast_report_checking));
                    toast1.show();
                    break;
                }
            case 103:
            case 200:
                LogUtils.v(TAG, "getVin()" + reportEntity.getVIN());
                // reportEntity now holds this row for the whole check chain, including the
                // re-check after recharging.
                checkVin(reportEntity.getVIN());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
