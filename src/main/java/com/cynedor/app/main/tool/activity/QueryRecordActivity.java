/*
 * Shows the signed-in user's list of past traffic-violation queries and opens a detail screen for
 * a tapped entry. onCreate sets up the title bar, the Gson parser and the adapter, and the views.
 * listRefresh then requests the list through WebServiceUtils, and loadView binds the adapter and
 * the empty view. The reply arrives later on the callback, is parsed into RecordListEntity objects
 * and handed to updateList, which fills the adapter and wires the item clicks. Without a network
 * connection or a login no request is made, and the empty view stays in place.
 */
package com.cynedor.app.main.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.tool.adapter.RecordAdapter;
import com.cynedor.app.main.tool.entity.RecordListEntity;
import com.cynedor.app.main.tool.entity.cityList;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 违章查询记录
 */
public class QueryRecordActivity extends BaseActivity {
    private ListView listView;
    private RecordAdapter recordAdapter;
    private List<RecordListEntity> recordListEntities;
    private TextView emptyView;
    private Gson gson;
    private List<cityList> cityList;
    private String isNeedDrivingLicense = "不需要";
    private Type type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_record);
        initTitle();
        init();
        initView();
        // listRefresh uses emptyView, so it must run after initView. The adapter is bound in
        // loadView straight after, before any network callback can deliver rows.
        listRefresh();
        loadView();
    }



    private void initTitle() {
        TitlebarUtil.setTitle(this, "违章查询记录");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QueryRecordActivity.this.finish();
                    }
                }
        );
    }
    private void init() {
        // Gson cannot see a generic list's element type at run time, so the TypeToken subclass
        // captures ArrayList<RecordListEntity>. Without it the rows would be parsed as maps
        // instead of entities.
        this.type = new TypeToken<ArrayList<RecordListEntity>>() {
        }.getType();
        this.gson = new Gson();
        this.recordListEntities = new ArrayList();
        // The adapter starts with the empty list; rows arrive only later through updateList.
        this.recordAdapter = new RecordAdapter(this, recordListEntities);
        getIntent();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_activity_record);
        listView.setDividerHeight(0);
        emptyView = (TextView) findViewById(R.id.list_activity_record_empty_view);
    }

    private void loadView() {
        listView.setAdapter(recordAdapter);
        // While the adapter has no rows, the ListView shows emptyView in its place. This covers
        // both the time before the reply and a reply with no records.
        listView.setEmptyView(emptyView);
    }

    private void listRefresh() {
        if(!isNetworkConnected()) {
            if(!isNetworkConnected()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.msg_load_fail));
            }
            return;
        }
        // Only a logged-in user gets a request; otherwise the list is left empty and the empty
        // view shows.
        if (hasLogined()){
            ProgressUtil.showWaittingDialog(this);
            WebServiceUtils.getInstance().getIllegalList(new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    ProgressUtil.closeWaittingDialog();
                    if(response != null) {
                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()){
                            // The data part of the reply is parsed with the captured list type and
                            // replaces the field's list, which is then pushed into the adapter.
                            recordListEntities = gson.fromJson(apiCallResult.getDataString(), type);
                            updateList(recordListEntities);
                        }else {
                            // A reply the server marks as unsuccessful leaves the list as it was
                            // and shows the server's own message.
                            ToastUtil.show(QueryRecordActivity.this, apiCallResult.getMsg(), Gravity.CENTER);
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ProgressUtil.closeWaittingDialog();
                    ToastUtil.show(QueryRecordActivity.this, responseString, Gravity.CENTER);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ProgressUtil.closeWaittingDialog();
                    ToastUtil.show(QueryRecordActivity.this, getString(R.string.msg_load_fail), Gravity.CENTER);
                }
            });
        }
    }

    /**
     * The click listener is set again on each call and reads from the list passed in. A tap at
     * position n opens the detail screen for the n-th parsed record, passing its id, plate, city,
     * VIN, engine number and driving-licence flag as extras.
     */
    private void updateList(final List<RecordListEntity> recordListEntities) {
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!TextUtils.isEmpty("" + recordListEntities.get(position).getId())) {
                    Intent intent = new Intent(QueryRecordActivity.this, IllegalDetailActivity.class);
                    intent.putExtra("record_id", recordListEntities.get(position).getId());
                    intent.putExtra("licence_num", recordListEntities.get(position).getPlate_num());
                    intent.putExtra("city", recordListEntities.get(position).getCity());
                    intent.putExtra("plate_num", recordListEntities.get(position).getPlate_num());
                    intent.putExtra("vin", recordListEntities.get(position).getVin());
                    intent.putExtra("engine_num", recordListEntities.get(position).getEnginNum());
                    intent.putExtra("isNeedDrivingLicense", recordListEntities.get(position).getIsNeedDrivingLicense());
                    startActivity(intent);
                }
            }
        });
        recordAdapter.update(recordListEntities);
    }
}
