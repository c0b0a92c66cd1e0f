/*
 * Lists notifications from the server in a pull-to-refresh list, lets the user request their
 * deletion after a confirmation dialog, and opens a detail screen for a tapped row. onCreate
 * builds the helpers, title bar and views, attaches the adapter, then calls listRefresh. The same
 * listRefresh runs on pull-down, after any delete reply and when the detail screen returns data.
 * Each successful fetch replaces the newsEntities field with a newly parsed list and passes it to
 * the adapter, so the delete button check and row clicks use the latest reply.
 */
package com.cynedor.app.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.profile.adapter.NewsAdapter;
import com.cynedor.app.main.profile.entity.NewsEntity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.ToastUtil;
import com.cynedor.app.view.dialog.DeleteReportDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyNewsActivity extends BaseActivity implements NewsAdapter.Callback{
    private String TAG = "MyNewsActivity";
    private ListView listView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView tv_empty_view;
    /**
     * Row last clicked; it is set in click and read only there to fill the detail intent.
     */
    private NewsEntity newsEntity;

    /**
     * Starts empty so the adapter has a list before the first reply arrives; each successful fetch
     * replaces it with a new parsed list rather than filling this one.
     */
    private List<NewsEntity> newsEntities;
    private NewsAdapter newsAdapter;


    /**
     * Built once in init and reused by every fetch to decode the data payload.
     */
    private Type listType;
    private Gson gson;
    private DeleteReportDialog materialDialog;
    private int count=20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_news);
        // init must come before loadView, which hands newsEntities to the adapter, and initView
        // must come before loadView and listRefresh, which use the views it looks up.
        init();
        initTittlebar();
        initView();
        loadView();
        listRefresh();
        
    }

    private void init() {
        materialDialog = new DeleteReportDialog(this);
        gson = new Gson();
        // The anonymous TypeToken subclass keeps the ArrayList<NewsEntity> generic type at
        // runtime, which Gson needs to build NewsEntity items rather than generic maps.
        listType = new TypeToken<ArrayList<NewsEntity>>() {
        }.getType();
        newsEntities = new ArrayList<>();

    }

    private void initView() {
        listView = (ListView) findViewById(R.id.activty_news_listview);
        tv_empty_view = (TextView) findViewById(R.id.activity_activity_area_tv_empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_news_refresh_layout);
        // 下拉刷新图标的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.app_basic_blue);

        // 下拉时刷新列表
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        listRefresh();

                    }
                });

    }

    private void loadView() {
        //空视图（将空视图和listview关联上）
        listView.setEmptyView(tv_empty_view);
        // The guard keeps a single adapter even if loadView runs again; later data reaches it
        // through newsAdapter.update instead of a new adapter.
        if (newsAdapter == null){
            newsAdapter = new NewsAdapter(MyNewsActivity.this,newsEntities,MyNewsActivity.this);
        listView.setAdapter(newsAdapter);
        }
    }


    private void initTittlebar() {
        TitlebarUtil.setTitle(MyNewsActivity.this, "我的消息");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TitlebarUtil.showRightFirstButton(this).setBackgroundResource(R.drawable.btn_delete);
        TitlebarUtil.showRightFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the list from the last successful fetch, so when none is loaded no dialog
                // opens and a toast appears instead.
                if (newsEntities.size()>0){
                    showDeleteDialog();
                }else {
                    ToastUtil.showToast(MyNewsActivity.this, "没有消息可删除", Gravity.CENTER);
                }


            }
        });
    }

    private void showDeleteDialog() {
        materialDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String name) {
                materialDialog.dismiss();
            }

            @Override
            public void executeCommit(String name) {
                // The confirmation dialog is closed before the delete request starts, and that
                // request then shows its own waiting dialog.
                materialDialog.dismiss();
                delNotifitation();
            }
        }, "是否确定删除记录？", true);


        materialDialog.show();
    }

    /**
     * 列表刷新
     */
    private void listRefresh() {
        WebServiceUtils.getInstance().getNotifications(new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                //取消提示框
                ProgressUtil.closeWaittingDialog();
                // The spinner is running only when a pull-down started this fetch; fetches from
                // onCreate, after a delete or after the detail screen have none to stop.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                tv_empty_view.setText("暂无消息");
                if (response != null) {


                    // The common envelope is parsed first. On success its data string is decoded
                    // into a fresh list that replaces the field, so a reply with 3 items shows 3
                    // rows and hides the empty text.
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        newsEntities = gson.fromJson(apiResultModel.getDataString(), listType);
                        LogUtils.d(TAG, "newsEntities" + String.valueOf(newsEntities));
                        // When the result is empty, updateList is not called, but the adapter is
                        // still given the empty list so old rows are cleared.
                        if (newsEntities.size() > 0) {
                            tv_empty_view.setVisibility(View.GONE);

                            updateList(newsEntities);

                        } else {
                            newsAdapter.update(newsEntities);
                            tv_empty_view.setVisibility(View.VISIBLE);
                            tv_empty_view.setText("暂无消息");
                        }
                    } else {
                        // An unsuccessful API result does not touch the adapter; only the empty
                        // text is shown.
                        tv_empty_view.setVisibility(View.VISIBLE);
                        tv_empty_view.setText("暂无消息");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }



    private void delNotifitation() {
        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().delNotifications(new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response != null) {
                    // The list is fetched again as soon as any non-null reply arrives, before the
                    // success flag is checked, so both branches below are followed by a refetch.
                    listRefresh();
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {

                        // On success the list is hidden and the empty text shown at once, without
                        // waiting for the refetch; updateList makes the list visible again if that
                        // refetch returns rows.
                        listView.setVisibility(View.GONE);
                        tv_empty_view.setVisibility(View.VISIBLE);
                        tv_empty_view.setText("暂无消息");

                    } else {
                        Toast.makeText(MyNewsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                //提示错误失败
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(MyNewsActivity.this, R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
            }


        });
    }

    /**
     * Besides swapping the adapter data, it makes the list visible again, since a successful
     * delete may have hidden it, and scrolls back to the first row.
     */
    private void updateList(List<NewsEntity> newsEntities) {
        newsAdapter.update(newsEntities);
        listView.setVisibility(View.VISIBLE);
        listView.setSelection(0);

    }

    @Override
    public void click(View v) {
        // The clicked view's tag must hold the row position as an Integer, because it is unboxed
        // here to index the adapter.
        int position = (int) v.getTag();
        newsEntity =newsAdapter.getItem(position);

        String title = newsEntity.getName();
        String time = newsEntity.getCreated_at();
        String content =newsEntity.getContent();
        int id = newsEntity.getId();

        Intent intent = new Intent(MyNewsActivity.this,NewsDetailsActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("title",title);
        intent.putExtra("time",time);
        intent.putExtra("content",content);
        // Started for a result so that the detail screen's return reaches onActivityResult below.
        startActivityForResult(intent,27);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries an Intent triggers a refetch, whatever its request or result
        // code; returning without data leaves the list as it is.
        if (data!= null){
            listRefresh();
        }
    }
}
