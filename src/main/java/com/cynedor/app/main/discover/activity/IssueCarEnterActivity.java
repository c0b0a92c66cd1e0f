/*
 * Shows the user's report list with pull-down refresh and pull-up paging, as the first step of
 * publishing a car listing. onCreate sets the title, builds the Gson list type and wires the list,
 * then fetches page one. A successful response is parsed into ReportEntity lists: updateList shows
 * the first page in a fresh adapter, while onLoadMore fetches later pages through loadReport and
 * appends them via loadmoreReport. The page counter is shared by these paths and is rolled back
 * when a later page fails. The activity returns a result to its caller either from the
 * rv_check_new_report click or by relaying a result from an activity it started.
 */
package com.cynedor.app.main.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.adapter.IssueCarInfoAdapter;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: IssueCarEnterActivity
 * @Description:发布车源
 */
public class IssueCarEnterActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Clickable area that gotoIndex wires to end the activity with result code 47.
     */
    private RelativeLayout rv_check_new_report;
    /**
     * 无报告记录提示
     */
    private LinearLayout lv_report_tv_empty;
    /**
     * Rebuilt by updateList on every first-page load and null until the first successful one,
     * which onLoadMore checks before paging.
     */
    private IssueCarInfoAdapter mAdapter;
    /**
     * Holds the latest first-page list; later pages are appended in place to this list before it
     * is handed to the adapter again.
     */
    List<ReportEntity> mlist;
    /**
     * Most recent later page, kept only until loadmoreReport appends it.
     */
    List<ReportEntity> tempReportEntity;
    /**
     * Last requested page: onRefresh resets it to 1 and onLoadMore increments it before the
     * request. Failures decrement it so the next pull retries the same page, e.g. a failed request
     * for page 3 drops it back to 2, and the next pull asks for 3 again.
     */
    int page = 1;
    private XListView listview;
    private Gson gson;
    /**
     * Generic type needed because a plain class literal cannot tell Gson the element type of an
     * ArrayList.
     */
    private Type listType;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_car_info);
        // initView runs before initReport so that listview exists when the request callbacks use
        // it, and init runs first so that gson and listType are ready for parsing.
        index = this;
        initTitle();
        init();
        initView();
        initReport();
    }

    private void initTitle() {
        TitlebarUtil.setTitle(this, "发布车源 (1/2)");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        gson = new Gson();
        listType = new TypeToken<ArrayList<ReportEntity>>() {
        }.getType();
    }

    private void initView() {
        rv_check_new_report = (RelativeLayout) findViewById(R.id.rv_check_new_report);
        listview = (XListView) findViewById(R.id.listview_report);
        lv_report_tv_empty = (LinearLayout) findViewById(R.id.lv_report_tv_empty);
        View headerView = LayoutInflater.from(this).inflate(R.layout.report_lisview_header, null);
        listview.addHeaderView(headerView);
        listview.setXListViewListener(this);
        // Pull-up loading starts enabled; updateList and loadmoreReport turn it off once a page
        // comes back short.
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setVisibility(View.VISIBLE);
        gotoIndex();
    }

    public void gotoIndex() {
        // Logs an analytics count event whenever the screen is set up, tagged with the stored user
        // name, or "unLogin" when none is stored.
        CountEvent cEvent = new CountEvent("query_new_report");
        if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(this))) {
            cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(this));
        } else {
            cEvent.addKeyValue("user", "unLogin");
        }
        JAnalyticsInterface.onEvent(this, cEvent);
        // Returns result code 47 with an empty intent and closes; the caller decides what that
        // code means.
        rv_check_new_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(47, intent);
                finish();
            }
        });
    }

    private void initReport() {
        // The waiting dialog is closed in every callback except a success call with a null JSON
        // body.
        ProgressUtil.showWaittingDialog(this);
        // Always requests page 1, with the same fixed "" and "101" arguments that loadReport uses.
        WebServiceUtils.getInstance().reportList(1, "", "101", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // Parses the data string as a JSON array and replaces mlist with the
                        // result.
                        mlist = gson.fromJson(apiCallResult.getDataString(), listType);
                        updateList(mlist);
                    } else {
                        // On an API error only the refresh indicator is stopped; the current list
                        // stays as it was.
                        listview.stopRefresh();
                        Toast.makeText(IssueCarEnterActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                listview.stopRefresh();
                // Shows the raw response text as the message.
                Toast.makeText(IssueCarEnterActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                listview.stopRefresh();
                Toast.makeText(IssueCarEnterActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows either the empty hint or the list, sets pull-up loading by page size and binds a new
     * adapter. With 20 items, loading more stays enabled; with 12 it is disabled, since a page of
     * fewer than 20 items is taken to be the last one.
     */
    private void updateList(List<ReportEntity> reportEntities) {
        if (reportEntities.size() == 0) {
            lv_report_tv_empty.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            lv_report_tv_empty.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
        if (reportEntities.size() < 20) {
            listview.setPullLoadEnable(false);
        } else {
            listview.setPullLoadEnable(true);
        }

        // A new adapter replaces any previous one, so a refresh discards pages appended earlier.
        mAdapter = new IssueCarInfoAdapter(this, mlist);
        listview.setAdapter(mAdapter);
        mAdapter.update(reportEntities);
        listview.setVisibility(View.VISIBLE);
        // Scrolls back to the top and ends the pull-down refresh indicator.
        listview.setSelection(0);
        listview.stopRefresh();
    }

    @Override
    public void onRefresh() {
        // Reset so that the next load-more continues from page 2.
        page = 1;
        initReport();
    }

    @Override
    public void onLoadMore() {
        // If nothing has loaded yet, stop the footer indicator and retry page one instead of
        // advancing the page.
        if (mlist == null || mAdapter == null) {
            listview.stopLoadMore();
            initReport();
            return;
        }
        page++;
        loadReport(page);
    }

    /**
     * The parameter shadows the field, so the callbacks roll back the field through
     * IssueCarEnterActivity.this.page.
     */
    private void loadReport(int page) {
        WebServiceUtils.getInstance().reportList(page, "", "101", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // The footer indicator is stopped only when the body is not null.
                    listview.stopLoadMore();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        tempReportEntity = gson.fromJson(apiCallResult.getDataString(), listType);
                        loadmoreReport(tempReportEntity);
                    } else {
                        // An API error rolls back the page so the same page is requested again.
                        IssueCarEnterActivity.this.page--;
                        Toast.makeText(IssueCarEnterActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listview.stopLoadMore();
                IssueCarEnterActivity.this.page--;
                Toast.makeText(IssueCarEnterActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listview.stopLoadMore();
                IssueCarEnterActivity.this.page--;
                Toast.makeText(IssueCarEnterActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends each new item to mlist and passes the whole list to the adapter. Only the size of
     * the new page decides whether paging continues: pages of 20, 20 and 5 items leave it off
     * after the third. Needs mlist and mAdapter to be non-null, which onLoadMore checks before
     * calling loadReport.
     */
    public void loadmoreReport(List<ReportEntity> tempReportEntity) {
        for (int i = 0; i < tempReportEntity.size(); i++) {
            mlist.add(tempReportEntity.get(i));
        }
        mAdapter.update(mlist);
        if (tempReportEntity.size() < 20) {
            listview.setPullLoadEnable(false);
        } else {
            listview.setPullLoadEnable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Relays "total" (default 1 when missing) and "presented" (default false) from a
            // 317/318 result to the caller as result 319, then finishes.
            if (requestCode == 317 && resultCode == 318) {
                Intent intent = new Intent();
                int total = data.getIntExtra("total", 1);
                boolean presented = data.getBooleanExtra("presented", false);
                intent.putExtra("total", total);
                intent.putExtra("presented", presented);
                setResult(319, intent);
                finish();
            }
        }

        // Checked outside the data null test, so a 411 result closes the activity even when no
        // intent comes back.
        if (requestCode == 317 && resultCode == 411) {
            finish();
        }
    }

}
